/*
 * Reads the stream whole, closes it, and returns the int id of each object in a JSON array in
 * array order; for example [{"id":3},{"id":7}] gives [3, 7] and [] gives an empty list.
 */
package es.selnenix.healthencyclopedia.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses id lists.
 */
public class IdListParser {
    public static ArrayList<Integer> parseIds(InputStream inputStream) throws IOException, JSONException {
        BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = input.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            input.close();
        }

        ArrayList<Integer> ids = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element must be an object whose id getInt accepts, or the whole call fails with
            // JSONException.
            ids.add(jsonArray.getJSONObject(i).getInt("id"));
        }

        return ids;
    }
}
