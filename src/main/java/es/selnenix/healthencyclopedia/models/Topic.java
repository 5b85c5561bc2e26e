/*
 * Names a topic by id and name, with static helpers that collect the names from a topic list and
 * sort a topic list by name.
 */
package es.selnenix.healthencyclopedia.models;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@Keep
public class Topic
{
    private Integer id;
    private String name;

    /**
     * Returns a new list holding one name per topic in input order, null names included.
     */
    public static List<String> getAll(List<Topic> topics)
    {
        List<String> names = new ArrayList<>();
        Iterator<Topic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            names.add(iterator.next().getName());
        }
        return names;
    }

    // Sorts alphabetically by name
    public static List<Topic> sortAll(List<Topic> topics)
    {
        // Sorts in place with String.compareTo, which is case-sensitive, so "Zinc" comes before
        // "acne". A null name throws.
        Collections.sort(topics, new Comparator()
        {
            public int compareByName(Topic first, Topic second){
                return first.getName().compareTo(second.getName());
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByName((Topic) first, (Topic) second);
            }
        });
        return topics;
    }

    public Integer getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the name, so widgets that render topics through toString show topic names.
     */
    public String toString()
    {
        return this.name;
    }
}
