/*
 * Links a professional to a therapy by id and carries a destroy marker read from the _destroy key.
 * All values are Strings, mapped through Moshi @Json names.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public class TherapyRelationship {
    private String id;
    @Json(name = "_destroy")
    private String destroy;
    @Json(name = "professional_id")
    private String professionalId;
    @Json(name = "therapy_id")
    private String therapyId;

    public TherapyRelationship() {
    }

    /**
     * Copies the four field references. Because Strings are immutable, changing the copy through
     * its setters leaves the source untouched. A null argument throws.
     */
    public TherapyRelationship(TherapyRelationship relationship) {
        this.id = relationship.id;
        this.professionalId = relationship.professionalId;
        this.therapyId = relationship.therapyId;
        this.destroy = relationship.destroy;
    }

    public String getDestroy() {
        return destroy;
    }

    public String getId() {
        return id;
    }

    public String getProfessionalId() {
        return professionalId;
    }

    public String getTherapyId() {
        return therapyId;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProfessionalId(String professionalId) {
        this.professionalId = professionalId;
    }

    public void setTherapyId(String therapyId) {
        this.therapyId = therapyId;
    }
}
