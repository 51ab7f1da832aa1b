package payload;

import org.json.JSONArray;

public abstract class BodyFactory {

    public static RequestBody.Builder ofString(String value) {
        return RequestBody.newBuilder().setValue(value);
    }

    /**
     * The array is kept as its JSON text.
     */
    public static RequestBody.Builder ofJsonArray(JSONArray values) {
        return RequestBody.newBuilder().setValue(values.toString());
    }
}
