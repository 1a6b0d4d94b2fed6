/*
 * Collects, from a POM document, which dependencies take their version from a `${...}` property
 * and where each property is defined, looking first at the listed active profiles and then at the
 * project root. `process` walks each scope's plain and managed dependency lists through
 * `processDependency`, then that scope's `properties` block through `processProperties`. Results
 * build up in two maps across calls, so one instance fed several documents merges their findings.
 */
package com.telralix.insight.ide.eclipse.internal.edit;

import static org.eclipse.m2e.core.ui.internal.editing.PomEdits.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CollectVersionPropertiesOperation implements Operation {
    /**
     * Maps a property name to the "groupId:artifactId" pairs, as written in the POM, whose version
     * is that property. A dependency seen in several scopes is listed once per scope.
     */
    private Map<String, List<String>> result = new HashMap<String, List<String>>();

    private List<String> activatedProfiles;
	/**
	 * Maps a property name to the ids of the profiles that define it. A null entry marks a
	 * definition in the root `properties` block.
	 */
	private final Map<String, List<String>> definedProperties;

    public CollectVersionPropertiesOperation(List<String> activatedProfiles) {
        this.activatedProfiles = activatedProfiles;
        definedProperties = new HashMap<String, List<String>>();
    }

    public void process(Document document) {
        // initial setup
        Element rootElement = document.getDocumentElement();

        Element profiles = findChild(rootElement, "profiles");
        // Profiles are only visited for ids the caller listed as active; an id with no matching
        // `profile` element is skipped.
        if (profiles != null && activatedProfiles != null && activatedProfiles.size() > 0) {
            for (String profileId : activatedProfiles) {
                Element profile = findChild(profiles, "profile", childEquals("id", profileId));

                if (profile != null) {
                    List<Element> deps = findChilds(findChild(profile, "dependencies"), "dependency");

                    for (Element dep : deps) {
                        processDependency(dep);
                    }
                    
                    deps = findChilds(findChild(findChild(profile, "dependencyManagement"), "dependencies"), "dependency");
                    
                    
                    for (Element dep : deps) {
                        processDependency(dep);
                    }
                    
                    // The profile id is passed on so each definition is recorded against the scope
                    // it came from.
                    processProperties(profileId, profile);
                    
                }
            }
        }

        // The root scope is scanned after the profiles, so for a given key the root's entries come
        // last in each list.
        List<Element> deps = findChilds(findChild(rootElement, "dependencies"), "dependency");

        for (Element dep : deps) {
            processDependency(dep);
        }
        
        deps = findChilds(findChild(findChild(rootElement, "dependencyManagement"), "dependencies"), "dependency");
        
        for (Element dep : deps) {
            processDependency(dep);
        }
        
        // A null profile id is how root-level definitions are told apart from profile ones.
        processProperties(null, rootElement);
    }

    
    private void processProperties(String profileId, Element parent) {
        Element props = findChild(parent, "properties");
        if (props != null) {
            NodeList nl = props.getChildNodes();
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    if (nl.item(i) instanceof Element) {
                        // Only element children count, so whitespace and comment nodes inside
                        // `properties` are ignored; the key is the element's tag name, which is
                        // the property name.
                        RandomUtils.addToMap(getDefinedProperties(), ((Element) nl.item(i)).getNodeName(), profileId);
                    }
                }
            }
        }
    }

    private void processDependency(Element dep) {
        Element version = findChild(dep, "version");
        if (version != null) {
            String versionText = getTextValue(version);
            // Only a version that is wholly one reference is taken: `${foo.version}` gives
            // `foo.version`, while `1.${minor}` or a literal `2.0` is ignored.
            if (versionText.startsWith("${") && versionText.endsWith("}")) {
                String propertyName = versionText.substring("${".length(), versionText.length() - "}".length());
                // record
                String rawGroupId = getTextValue(findChild(dep, "groupId"));
                String rawArtifactId = getTextValue(findChild(dep, "artifactId"));
                addToResult(propertyName, rawGroupId, rawArtifactId);
            }
        }
    }

    
    private void addToResult(String property, String rawGroupId, String rawArtifactId) {
        List<String> list = result.get(property);
        if (list == null) {
            list = new ArrayList<String>();
            result.put(property, list);
        }
        // Pairs are kept in the raw, uninterpolated form found in the document.
        list.add(rawGroupId + ':' + rawArtifactId);
    }

    public Map<String, List<String>> getResult() {
        return result;
    }

	public Map<String, List<String>> getDefinedProperties() {
		return definedProperties;
	}

}
