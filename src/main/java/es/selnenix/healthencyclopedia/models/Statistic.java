/*
 * Holds one month's ad figures, impressions, clicks and a percentage, for a given year and month.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

@Keep
public class Statistic {

    /**
     * All fields are boxed and start null, so missing figures read back as null rather than zero.
     */
    private Integer year= null;
    private Integer month = null;
    private Integer impressions = null;
    private Integer clicks = null;
    /**
     * percent is stored exactly as given. Nothing here computes it from clicks and impressions, so
     * changing those leaves it unchanged.
     */
    private Float percent = null;

    public Integer getClicks() {
        return clicks;
    }

    public Integer getImpressions() {
        return impressions;
    }

    public Integer getMonth() {
        return month;
    }

    public Float getPercent() {
        return percent;
    }

    public Integer getYear() {
        return year;
    }

    public void setClicks(Integer clicks) {
        this.clicks = clicks;
    }

    public void setImpressions(Integer impressions) {
        this.impressions = impressions;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public void setPercent(Float percent) {
        this.percent = percent;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
