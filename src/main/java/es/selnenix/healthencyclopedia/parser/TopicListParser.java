/*
 * Maps a JSON array of topic objects, read whole from the stream and closed, to Topic objects with
 * id and name in array order.
 */
package es.selnenix.healthencyclopedia.parser;

import es.selnenix.healthencyclopedia.models.Topic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses topic lists.
 */
public class TopicListParser {
    public static ArrayList<Topic> parseTopics(InputStream inputStream) throws IOException, JSONException {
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

        ArrayList<Topic> topics = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            Topic topic = new Topic();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The id is read as text and parsed with Integer.parseInt, which accepts "5" or a JSON
            // number 5. Here there is no fallback to 0 as in DictionaryTermParser, so a
            // non-numeric id escapes as an unchecked NumberFormatException that the throws clause
            // does not list.
            topic.setId(Integer.parseInt(jsonObject.getString("id")));
            topic.setName(jsonObject.getString("name"));
            topics.add(topic);
        }

        return topics;
    }
}
