package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import com.a.a.e;

@Keep
public class AdMinimal {

    private Integer id = null;
    @e(a="especialty_id")
    private Integer especialtyId = null;
    @e(a="especialty_name")
    private String especialtyName = null;

    /**
     * Returns a boxed Integer that may be null, so unboxing it can throw a NullPointerException.
     */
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
