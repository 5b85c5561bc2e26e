/*
 * Carries one encyclopedia entry: its title and body text, optional supplementary and treatment
 * sections, image references, outside links, synonyms, counts of games and questions, and related
 * entries keyed by number. It is a plain holder with no logic beyond toString, which returns the
 * title, so list widgets that render items through toString show entry titles.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;
import android.util.SparseArray;

import java.util.List;

@Keep
public class Definition
{
    /**
     * No field has an initializer, so each one is null until set. The boxed Integer counts
     * therefore read back null, not zero, when they are missing.
     */
    private String content;
    private Integer id;
    private String image;
    private String lastUpdated;
    private String medlineplusUrl;
    private Integer numberOfGames;
    private Integer numberOfQuestions;
    /**
     * SparseArray maps primitive int keys to String values without boxing the keys. It is an
     * Android framework class, so this model depends on the Android runtime.
     */
    private SparseArray<String> relatedDefinitions;
    private String secondaryImage;
    private String supplementaryContent;
    private String supplementaryTitle;
    /**
     * Synonyms keep the order in which they were set. The getter returns this same list object, so
     * changes made through it show up here.
     */
    private List<String> synonyms;
    private String title;
    private String treatment;
    private String wikipediaUrl;
    private String youtubeUrl;

    public String getContent() {
        return this.content;
    }

    public Integer getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getLastUpdated() {
        return this.lastUpdated;
    }

    public String getMedlineplusUrl() {
        return this.medlineplusUrl;
    }

    public Integer getNumberOfGames() {
        return this.numberOfGames;
    }

    public Integer getNumberOfQuestions() {
        return this.numberOfQuestions;
    }

    public SparseArray<String> getRelatedDefinitions() {
        return this.relatedDefinitions;
    }

    public String getSecondaryImage() {
        return this.secondaryImage;
    }

    public String getSupplementaryContent() {
        return this.supplementaryContent;
    }

    public String getSupplementaryTitle() {
        return this.supplementaryTitle;
    }

    public List<String> getSynonyms() {
        return this.synonyms;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTreatment() {
        return this.treatment;
    }

    public String getWikipediaUrl() {
        return this.wikipediaUrl;
    }

    public String getYoutubeUrl() {
        return this.youtubeUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setMedlineplusUrl(String medlineplusUrl) {
        this.medlineplusUrl = medlineplusUrl;
    }

    public void setNumberOfGames(Integer numberOfGames) {
        this.numberOfGames = numberOfGames;
    }

    public void setNumberOfQuestions(Integer numberOfQuestions) {
        this.numberOfQuestions = numberOfQuestions;
    }

    public void setRelatedDefinitions(SparseArray<String> relatedDefinitions) {
        this.relatedDefinitions = relatedDefinitions;
    }

    public void setSecondaryImage(String secondaryImage) {
        this.secondaryImage = secondaryImage;
    }

    public void setSupplementaryContent(String supplementaryContent) {
        this.supplementaryContent = supplementaryContent;
    }

    public void setSupplementaryTitle(String supplementaryTitle) {
        this.supplementaryTitle = supplementaryTitle;
    }

    public void setSynonyms(List<String> synonyms) {
        this.synonyms = synonyms;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public void setWikipediaUrl(String wikipediaUrl) {
        this.wikipediaUrl = wikipediaUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    /**
     * Returns null when no title has been set, and string concatenation then produces the text
     * "null".
     */
    public String toString() {
        return this.title;
    }
}
