/*
 * Holds an ad's id together with the id and name of its specialty. @Keep stops code shrinking from
 * removing the class, and Moshi reads the two specialty fields from the snake_case keys named in
 * their @Json annotations.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public class AdMinimal {

    private Integer id = null;
    @Json(name = "especialty_id")
    private Integer especialtyId = null;
    @Json(name = "especialty_name")
    private String especialtyName = null;

    public Integer getEspecialtyId() {
        return especialtyId;
    }

    public String getEspecialtyName() {
        return especialtyName;
    }

    public Integer getId() {
        return id;
    }

    public void setEspecialtyId(Integer especialtyId) {
        this.especialtyId = especialtyId;
    }

    public void setEspecialtyName(String especialtyName) {
        this.especialtyName = especialtyName;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
