package kd.scm.src.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * What the job tests read from a run's output, and the changed copies of input files they run on.
 */
final class JobOutput {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private JobOutput() {
    }

    /** The records of an entity a run wrote, an empty array if it wrote none. */
    static JSONArray written(JSONObject out, String entity) {
        JSONArray rows = out.getJSONObject("written").getJSONArray(entity);
        // An empty array lets callers take the size or loop without a null check.
        return rows == null ? new JSONArray() : rows;
    }

    /** A copy of an input file, changed as given, in a temporary file; null fields stay in it. */
    static String changedCopy(String file, Consumer<JSONObject> change) throws IOException {
        // OrderedField keeps the input's key order, and WriteMapNullValue below keeps null fields
        // that would otherwise be dropped.
        JSONObject data = JSON.parseObject(read(file), Feature.OrderedField);
        change.accept(data);
        return copy(file, JSON.toJSONString(data, SerializerFeature.WriteMapNullValue));
    }

    /** A copy of an input file with one text replaced everywhere, in a temporary file. */
    static String replacedCopy(String file, String text, String replacement) throws IOException {
        // A plain text replace hits every place the text occurs, keys included.
        return copy(file, read(file).replace(text, replacement));
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    private static String copy(String file, String data) throws IOException {
        // The prefix is the file name with ".json" swapped for "-", so expertchange.json gives
        // copies named expertchange-<random>.json.
        String name = Paths.get(file).getFileName().toString().replace(".json", "-");
        Path copy = Files.createTempFile(name, ".json");
        // Copies are removed only when the JVM exits, so they last for the whole test run.
        copy.toFile().deleteOnExit();
        Files.write(copy, data.getBytes(StandardCharsets.UTF_8));
        return copy.toString();
    }
}
