/*
 * Static entry points that build a SrcScoreContext from a parameter map and optional project IDs,
 * then run scorer-filter plugins on it. getManageProjectIds runs SrcGetManageProjectIds directly
 * and returns the narrowed project set. The filter methods run every plugin the factory returns
 * for the ISrcScorerFilter name, in order, on one shared context, and return the filter left on
 * it.
 */
package kd.scm.src.common.score.scorerfilter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.score.ISrcScore;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScorerFilterFacade {
    public static Set<Long> getManageProjectIds(Set<Long> projectIds, Map<String, Object> paramMap) {
        ISrcScore scoreInstance = new SrcGetManageProjectIds();
        SrcScoreContext context = new SrcScoreContext();
        context.setParamMap(paramMap);
        context.setProjectSet(projectIds);
        scoreInstance.process(context);
        return context.getProjectSet();
    }

    /**
     * The single project ID is wrapped in a one-element set, so the plugins treat it as the
     * selected project.
     */
    public static QFilter getScorerFilterByProjectId(long projectId, Map<String, Object> paramMap) {
        SrcScoreContext context = new SrcScoreContext();
        context.setParamMap(paramMap);
        Set<Long> projectSet = new HashSet<>(1);
        projectSet.add(projectId);
        context.setProjectSet(projectSet);
        return getScorerFilter(context);
    }

    /**
     * No project set is given here, so the plugins start with whatever project set a new context
     * holds.
     */
    public static QFilter getAllScorerFilter(Map<String, Object> paramMap) {
        SrcScoreContext context = new SrcScoreContext();
        context.setParamMap(paramMap);
        return getScorerFilter(context);
    }

    public static QFilter getScorerFilter(SrcScoreContext context) {
        List<ISrcScore> scoreInstances = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(ISrcScorerFilter.class.getSimpleName(), null);
        // Order matters, because each plugin reads the project set and filter that earlier plugins
        // wrote to the shared context.
        for (ISrcScore scoreInstance : scoreInstances) {
            scoreInstance.process(context);
        }
        return context.getQfilter();
    }
}
