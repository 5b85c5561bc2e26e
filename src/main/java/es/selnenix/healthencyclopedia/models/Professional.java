/*
 * Holds a professional's profile: account, title and specialty ids, a gender flag, offers, name
 * and contact details, location coordinates, balance and a map of therapy relationships. Moshi
 * reads the snake_case keys named by the @Json annotations. title_id has no annotation and binds
 * by its own field name, which already has the key form. The title and specialty ids can be passed
 * to Title.getIndexOf and Especialty.getIndexOf to find list positions.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

import java.util.Map;

@Keep
public class Professional {

    /**
     * Every field is boxed and starts null, so missing values read back as null. Unboxing balance,
     * female or the coordinates then throws.
     */
    private Integer id = null;
    private String account = null;
    /**
     * The camel-case accessors getTitleId and setTitleId read and write this snake_case field.
     */
    private Integer title_id = null;
    @Json(name = "especialty_id")
    private Integer especialtyId = null;
    private Boolean female = null;
    private String topics = null;
    @Json(name = "first_offer")
    private String firstOffer = null;
    private String offer = null;
    private String name = null;
    private String surname = null;
    private String address = null;
    private String neighborhood = null;
    private String city = null;
    @Json(name = "country_id")
    private Integer countryId = null;
    private String phone = null;
    private String web = null;
    private String workplace = null;
    private String comment = null;
    private Integer balance = null;
    /**
     * Float keeps about seven significant digits, so a latitude like 40.416775 is stored only to
     * within a few millionths of a degree.
     */
    private Float latitude = null;
    private Float longitude = null;
    @Json(name = "therapeutic_technique_relationships_attributes")
    private Map<String, TherapyRelationship> therapyRelationships;

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public Integer getBalance() {
        return balance;
    }

    public String getCity() {
        return city;
    }

    public String getComment() {
        return comment;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public Integer getEspecialtyId() {
        return especialtyId;
    }

    public Boolean getFemale() {
        return female;
    }

    public String getFirstOffer() {
        return firstOffer;
    }

    public Integer getId() {
        return id;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getOffer() {
        return offer;
    }

    public String getPhone() {
        return phone;
    }

    public String getSurname() {
        return surname;
    }

    public Map<String, TherapyRelationship> getTherapyRelationships() {
        return therapyRelationships;
    }

    public Integer getTitleId() {
        return title_id;
    }

    public String getTopics() {
        return topics;
    }

    public String getWeb() {
        return web;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(Integer balance) {
        this.balance = balance;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setEspecialtyId(Integer especialtyId) {
        this.especialtyId = especialtyId;
    }

    public void setFemale(Boolean female) {
        this.female = female;
    }

    public void setFirstOffer(String firstOffer) {
        this.firstOffer = firstOffer;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Stores the caller's map itself, so later changes to that map are seen through
     * getTherapyRelationships. To build independent entries, use TherapyRelationship's copy
     * constructor.
     */
    public void setTherapyRelationships(Map<String, TherapyRelationship> therapyRelationships) {
        this.therapyRelationships = therapyRelationships;
    }

    public void setTitleId(Integer title_id) {
        this.title_id = title_id;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }
}
