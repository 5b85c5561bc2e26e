/*
 * Parses a JSON array of dictionary entries, read whole from the stream and closed first, into one
 * DictionaryTerm per element in array order, each taking definition_id, name and filtered_name.
 */
package es.selnenix.healthencyclopedia.parser;

import es.selnenix.healthencyclopedia.models.DictionaryTerm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses dictionary terms.
 */
public class DictionaryTermParser {
    public static ArrayList<DictionaryTerm> parseDictionaryTerms(InputStream inputStream) throws IOException, JSONException {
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

        ArrayList<DictionaryTerm> terms = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(result.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            DictionaryTerm term = new DictionaryTerm();
            try {
                // definition_id is read as text and then parsed, so "42" and a JSON number 42 both
                // give 42. Text that is not an int, such as "abc", gives id 0 instead of failing
                // the whole list.
                term.setId(Integer.parseInt(jsonArray.getJSONObject(i).getString("definition_id")));
            } catch (NumberFormatException e) {
                term.setId(0);
            }
            term.setTitle(jsonArray.getJSONObject(i).getString("name"));
            term.setFilteredTitle(jsonArray.getJSONObject(i).getString("filtered_name"));
            terms.add(term);
        }

        return terms;
    }
}
