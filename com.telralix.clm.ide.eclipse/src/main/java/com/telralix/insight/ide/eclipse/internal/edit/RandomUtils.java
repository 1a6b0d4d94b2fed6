/*
 * Helpers for the POM edit operations: Maven-style interpolation of text against a project, a
 * matcher that compares an interpolated child element value, and helpers that add to a map of
 * collections, creating each collection on first use.
 */
package com.telralix.insight.ide.eclipse.internal.edit;

import static org.eclipse.m2e.core.ui.internal.editing.PomEdits.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.interpolation.InterpolationException;
import org.codehaus.plexus.interpolation.PrefixedObjectValueSource;
import org.codehaus.plexus.interpolation.PropertiesBasedValueSource;
import org.codehaus.plexus.interpolation.RegexBasedInterpolator;
import org.w3c.dom.Element;

public final class RandomUtils {

    public static String simpleInterpolate(final MavenProject project, final String text)
    {
        // Text with no `${` is returned unchanged, including null, so literal values skip
        // interpolation and need no project.
        if(text==null || !text.contains("${"))
        {
            return text;
        }
        
        // Without a project, text that needs interpolation cannot be resolved and yields null.
        if(project==null)
        {
            return null;
        }
        Properties props = project.getProperties();

        RegexBasedInterpolator inter = new RegexBasedInterpolator();
        if (props != null) {
            inter.addValueSource(new PropertiesBasedValueSource(props));
        }
        // Expressions such as `${project.groupId}` or `${pom.version}` are resolved against the
        // model, after the project properties source added above.
        inter.addValueSource(new PrefixedObjectValueSource(
            Arrays.asList(new String[] { "pom.", "project." }), project.getModel(), false));
        try {
            return inter.interpolate(text);
        } catch (InterpolationException e) {
            // An unresolvable expression yields null, which callers treat as a non-match.
            return null;
        }
    }

    public static Matcher interpolatedChildEquals(final String elementName, final String matchingValue, final MavenProject project) {
        return new Matcher() {
            public boolean matches(Element child) {
                String toMatch = getTextValue(findChild(child, elementName));

                toMatch = simpleInterpolate(project, toMatch);

                // Only the interpolated value is trimmed before the comparison, so `matchingValue`
                // must already be trimmed.
                if (toMatch != null && toMatch.trim().equals(matchingValue)) {
                    return true;
                }
                return false;
            }
        };
    }
    
    /**
     * Appends `value` to the list stored under `key`, creating the list on first use. Duplicates
     * and insertion order are kept.
     */
    public static <K,L> void addToMap(Map<K,List<L>> map, K key, L value)
    {
        List<L> upds = map.get(key);
        if (upds == null) {
            upds = new ArrayList<L>();
            map.put(key, upds);
        }
        upds.add(value);        
    }
    
    /**
     * Set variant of `addToMap`: repeated values under one key are stored once.
     */
    public static <K,L> void addToMapSet(Map<K,Set<L>> map, K key, L value)
    {
        Set<L> upds = map.get(key);
        if (upds == null) {
            upds = new HashSet<L>();
            map.put(key, upds);
        }
        upds.add(value);        
    }
}
