/*
 * Checks the dictionary's parsers and adapter directly, without screens. It covers section
 * indexing and filtering over the bundled term list, and how each JSON parser handles nulls,
 * numbers given as strings, duplicates and missing keys. JSON literals are written with single
 * quotes and turned into real JSON by json. rejects asserts that a parser throws JSONException.
 */
package es.selnenix.healthencyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.SparseArray;

import es.selnenix.healthencyclopedia.adapter.DictionaryAdapter;
import es.selnenix.healthencyclopedia.models.Definition;
import es.selnenix.healthencyclopedia.models.DictionaryTerm;
import es.selnenix.healthencyclopedia.models.RelatedQuestionData;
import es.selnenix.healthencyclopedia.parser.DefinitionParser;
import es.selnenix.healthencyclopedia.parser.DictionaryTermParser;
import es.selnenix.healthencyclopedia.parser.IdListParser;
import es.selnenix.healthencyclopedia.parser.RelatedQuestionDataParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DictionaryRulesTest extends AppTestCase {

    private static InputStream json(String text) {
        // Every single quote becomes a double one, so test strings cannot contain an apostrophe.
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** The bundled terms, in their file's order: Anemia, Artrosis, Asma, Colesterol alto, Diabetes, ... */
    private static DictionaryAdapter bundled() throws Exception {
        return new DictionaryAdapter(RuntimeEnvironment.getApplication(), DictionaryTermParser.parseDictionaryTerms(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.terms)));
    }

    private static List<String> filter(DictionaryAdapter adapter, String query) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Filtering runs off the main thread and its result is delivered through the main looper.
        // waitFor idles that looper until the listener has set the flag.
        adapter.getFilter().filter(query, count -> done.set(true));
        waitFor(done::get);
        List<String> titles = new ArrayList<>();
        // Read after the filter has published, so the titles reflect the query.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getTermAt(i).getTitle());
        return titles;
    }

    @Test
    public void sectionsLeadToFirstTermOfLetterOrOfAnEarlierOne() throws Exception {
        DictionaryAdapter adapter = bundled();
        // Sections are "#" followed by the letters, so index 4 is D, 11 is K and 26 is Z.
        assertEquals("#", adapter.getSections()[0]);
        assertEquals("D", adapter.getSections()[4]);
        assertEquals("Diabetes", adapter.getTermAt(adapter.getPositionForSection(4)).getTitle());
        // No bundled term starts with K, so section 11 leads to the first term of the nearest
        // earlier letter, J. In the same way Z, section 26, falls back to Tensión alta.
        assertEquals("Jaqueca", adapter.getTermAt(adapter.getPositionForSection(11)).getTitle());
        assertEquals("Tensión alta", adapter.getTermAt(adapter.getPositionForSection(26)).getTitle());
        assertEquals(0, adapter.getPositionForSection(0));

        ArrayList<DictionaryTerm> terms = DictionaryTermParser.parseDictionaryTerms(json(
                "[{'definition_id':1,'name':'Bazo','filtered_name':'bazo'},{'definition_id':2,'name':'5-HT','filtered_name':'5-ht'}]"));
        // With Bazo listed before 5-HT, the "#" section points at position 1, the first term that
        // belongs to it, not at the start of the list.
        assertEquals(1, new DictionaryAdapter(RuntimeEnvironment.getApplication(), terms).getPositionForSection(0));
    }

    @Test
    public void filterMatchesUpperCaseQueryEmptyShowsAllAndSectionsFollowIt() throws Exception {
        DictionaryAdapter adapter = bundled();
        // No match leaves the adapter empty, and the empty query afterwards restores all 15
        // bundled terms.
        assertEquals(List.of(), filter(adapter, "zzz"));
        assertEquals(15, filter(adapter, "").size());
        // The upper-case query still matches, so matching ignores case.
        assertEquals(List.of("Hipercolesterolemia"), filter(adapter, "HIPERC"));
        // Sections are recomputed for the filtered list: H (section 8) now leads to position 0,
        // the only term left.
        assertEquals(0, adapter.getPositionForSection(8));
    }

    @Test
    public void definitionParserReadsNullsCountsAndRelations() throws Exception {
        // base stops after the related list, so each case appends its own synonyms array and the
        // closing brace.
        String base = "{'id':4,'descripcion':'Asma','texto_principal':'T','imagen_movil':null,'titulo_complementario':null,"
                + "'texto_complementario':null,'imagen_movil_secundaria':null,'url_wikipedia':null,'url_medlineplus':'u',"
                + "'url_youtube':null,'total_preguntas':'5','tratamiento':null,'total_juegos':2,'updated_at':null,"
                + "'definiciones_secundarias':[{'id':7,'descripcion':'a'},{'id':3,'descripcion':'b'},{'id':7,'descripcion':'c'}],";
        Definition definition = DefinitionParser.parseDefinition(json(base + "'sinonimos':[{'descripcio':'y'},{'descripcio':'x'}]}"));
        assertNull(definition.getImage());
        assertNull(definition.getTreatment());
        assertEquals("u", definition.getMedlineplusUrl());
        // A null updated_at comes back as the text "null", unlike the other null fields, which
        // stay Java null.
        assertEquals("null", definition.getLastUpdated());
        // total_preguntas given as the string '5' is read as the number 5.
        assertEquals(5, (int) definition.getNumberOfQuestions());
        SparseArray<String> related = definition.getRelatedDefinitions();
        assertEquals(2, related.size());
        // Related definitions are keyed by id: the later entry with id 7 replaces the earlier one,
        // leaving two entries, with 7 → c.
        assertEquals("c", related.get(7));
        // Synonyms keep the array's order and are read from descripcio. An entry keyed descripcion
        // is rejected, and so is a definition without total_juegos.
        assertEquals(List.of("y", "x"), definition.getSynonyms());
        rejects(() -> DefinitionParser.parseDefinition(json(base + "'sinonimos':[{'descripcion':'y'}]}")));
        rejects(() -> DefinitionParser.parseDefinition(json(base.replace("'total_juegos':2,", "") + "'sinonimos':[]}")));
    }

    @Test
    public void termQuestionAndIdParsersKeepOrderAndRejectMissingKeys() throws Exception {
        ArrayList<DictionaryTerm> terms = DictionaryTermParser.parseDictionaryTerms(json("[{'definition_id':12,'name':'A','filtered_name':'a'},"
                + "{'definition_id':'12.0','name':'B','filtered_name':'b'},{'definition_id':null,'name':'C','filtered_name':'c'}]"));
        assertEquals(12, (int) terms.get(0).getId());
        // A string id such as '12.0' and a null id both come out as 0 rather than failing, while
        // 12 reads as 12.
        assertEquals(0, (int) terms.get(1).getId());
        assertEquals(0, (int) terms.get(2).getId());
        // A term without filtered_name is rejected, and so is an object given in place of the
        // array.
        rejects(() -> DictionaryTermParser.parseDictionaryTerms(json("[{'definition_id':1,'name':'A'}]")));
        rejects(() -> DictionaryTermParser.parseDictionaryTerms(json("{}")));

        RelatedQuestionData data = RelatedQuestionDataParser.parseRelatedQuestions(json(
                "{'name':'Asma','list':[{'id':3,'title':'q3','answer':null},{'id':1,'title':'q1','answer':'a1'}]}"));
        assertEquals("Asma", data.getName());
        // A null answer stays null, and questions keep the server's order rather than being sorted
        // by id.
        assertNull(data.getList().get(0).getAnswer());
        assertEquals(1, (int) data.getList().get(1).getId());
        rejects(() -> RelatedQuestionDataParser.parseRelatedQuestions(json("{'name':'Asma'}")));

        // Ids keep their order and duplicates, an empty array gives an empty list, and an element
        // without id is rejected.
        assertEquals(List.of(5, 2, 5), IdListParser.parseIds(json("[{'id':5},{'id':2},{'id':5}]")));
        assertEquals(List.of(), IdListParser.parseIds(json("[]")));
        rejects(() -> IdListParser.parseIds(json("[{'game':5}]")));
    }

    private interface Parse {
        Object run() throws Exception;
    }

    /**
     * Passes only on JSONException. Any other exception propagates and fails the test, and the
     * AssertionError from fail is not caught here.
     */
    private static void rejects(Parse parse) throws Exception {
        try {
            parse.run();
            fail("parsed");
        } catch (JSONException expected) {
        }
    }
}
