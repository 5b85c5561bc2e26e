/*
 * Reads a whole JSON stream into one string, closes it, and then maps one definition object onto a
 * Definition. Scalar fields are set first. The definiciones_secundarias array then becomes a
 * SparseArray from id to descripcion, and the sinonimos array becomes a list of strings. Every key
 * is read with a throwing getter, so a missing or mistyped key ends the call with JSONException
 * and no Definition is returned.
 */
package es.selnenix.healthencyclopedia.parser;

import android.util.SparseArray;

import es.selnenix.healthencyclopedia.models.Definition;
import es.selnenix.healthencyclopedia.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses definitions.
 */
public class DefinitionParser {
    /**
     * readLine drops line terminators, so the text is joined without newlines before parsing.
     * Closing the reader also closes the stream, and this happens even when reading fails.
     */
    public static Definition parseDefinition(InputStream inputStream) throws IOException, JSONException {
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

        Definition definition = new Definition();
        JSONObject definitionJson = new JSONObject(result.toString());
        definition.setId(definitionJson.getInt("id"));
        // Text fields pass through AppUtils.nullIfLiteralNull, while id, the two counts and
        // updated_at are set exactly as read.
        definition.setTitle(AppUtils.nullIfLiteralNull(definitionJson.getString("descripcion")));
        definition.setContent(AppUtils.nullIfLiteralNull(definitionJson.getString("texto_principal")));
        definition.setImage(AppUtils.nullIfLiteralNull(definitionJson.getString("imagen_movil")));
        definition.setSupplementaryTitle(AppUtils.nullIfLiteralNull(definitionJson.getString("titulo_complementario")));
        definition.setSupplementaryContent(AppUtils.nullIfLiteralNull(definitionJson.getString("texto_complementario")));
        definition.setSecondaryImage(AppUtils.nullIfLiteralNull(definitionJson.getString("imagen_movil_secundaria")));
        definition.setWikipediaUrl(AppUtils.nullIfLiteralNull(definitionJson.getString("url_wikipedia")));
        definition.setMedlineplusUrl(AppUtils.nullIfLiteralNull(definitionJson.getString("url_medlineplus")));
        definition.setYoutubeUrl(AppUtils.nullIfLiteralNull(definitionJson.getString("url_youtube")));
        definition.setNumberOfQuestions(definitionJson.getInt("total_preguntas"));
        definition.setTreatment(AppUtils.nullIfLiteralNull(definitionJson.getString("tratamiento")));
        definition.setNumberOfGames(definitionJson.getInt("total_juegos"));
        definition.setLastUpdated(definitionJson.getString("updated_at"));

        // Keyed by related definition id; if two entries share an id, put keeps the later
        // descripcion, and an empty array leaves the SparseArray empty.
        SparseArray<String> relatedDefinitions = new SparseArray<>();
        JSONArray relatedDefinitionsJsonArray = definitionJson.getJSONArray("definiciones_secundarias");
        for (int i = 0; i < relatedDefinitionsJsonArray.length(); i++) {
            Integer key = relatedDefinitionsJsonArray.getJSONObject(i).getInt("id");
            String value = relatedDefinitionsJsonArray.getJSONObject(i).getString("descripcion");
            relatedDefinitions.put(key, value);
        }
        definition.setRelatedDefinitions(relatedDefinitions);

        // An empty sinonimos array gives an empty list rather than null.
        List<String> synonyms = new ArrayList<>();
        JSONArray synonymsJsonArray = definitionJson.getJSONArray("sinonimos");
        for (int i = 0; i < synonymsJsonArray.length(); i++) {
            String synonym = synonymsJsonArray.getJSONObject(i).getString("descripcio");
            synonyms.add(synonym);
        }
        definition.setSynonyms(synonyms);

        return definition;
    }
}
