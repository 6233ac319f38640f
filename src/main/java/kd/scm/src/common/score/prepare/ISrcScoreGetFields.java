/*
 * Default pipeline step that grows the context's comma-separated select list: implementations
 * append their fields, and this default adds a separating comma before them and drops a trailing
 * one after.
 */
package kd.scm.src.common.score.prepare;

import kd.scm.src.common.score.ISrcScore;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * SrcScore 组装需要查询的字段
 *
 */
public interface ISrcScoreGetFields extends ISrcScore {
    @Override
    default void process(SrcScoreContext context) {
        StringBuilder selectFields = context.getSelectFields();
        if (selectFields == null) {
            selectFields = new StringBuilder();
        } else if (!",".equals(selectFields.substring(selectFields.length() - 1))) {
            selectFields.append(",");
        }
        buildSelectFields(selectFields);
        // Implementations may end with a comma, so a trailing one is removed before the builder is
        // stored.
        if (",".equals(selectFields.substring(selectFields.length() - 1))) {
            selectFields.deleteCharAt(selectFields.length() - 1);
        }
        context.setSelectFields(selectFields);
    }

    /**
     * 根据条件，具体实现查询字段逻辑
     *
     * @param selectFields
     */
    void buildSelectFields(StringBuilder selectFields);
}
