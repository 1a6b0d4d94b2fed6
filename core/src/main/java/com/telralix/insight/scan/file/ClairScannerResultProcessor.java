/*
 * Loads a clair-scanner JSON result with Gson, drops vulnerabilities whose feature name
 * includeResourceName rejects, and returns the result serialized back to JSON.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.file.clair.ClairScannerResult;
import com.telralix.insight.scan.file.clair.ClairScannerVulnerability;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.slf4j.Logger;

/**
 * Processes clair-scanner output files, removing components that are not to be included.
 */
public class ClairScannerResultProcessor {
	private final FileVisitor fileVisitor;
	private final Logger log;

	public ClairScannerResultProcessor(final FileVisitor fileVisitor) {
		this.fileVisitor = fileVisitor;
		this.log = fileVisitor.log;
	}

	public String process(final TFile file) {
		log.debug("Processing clair-scanner output file: {}", file.getAbsolutePath());
		try (Reader reader = new InputStreamReader(new TFileInputStream(file), StandardCharsets.UTF_8)) {
			Gson gson = new Gson();
			ClairScannerResult result = gson.fromJson(reader, ClairScannerResult.class);
			// Gson returns null for an empty document, so an empty result is serialized instead of
			// failing in the filter.
			if (result == null) {
				result = new ClairScannerResult();
			}
			filterSensitiveContent(result);
			return gson.toJson(result);
		} catch (IOException e) {
			// Read failures surface as unchecked exceptions; the reader and stream are closed by
			// the try block either way.
			throw new RuntimeException(e);
		}
	}

	protected void filterSensitiveContent(ClairScannerResult result) {
		// A result with no vulnerability list is returned unchanged; otherwise the list is edited
		// in place through its iterator.
		if (result.getVulnerabilities() != null) {
			for (Iterator<ClairScannerVulnerability> it = result.getVulnerabilities().iterator(); it.hasNext();) {
				ClairScannerVulnerability component = it.next();
				if (!fileVisitor.includeResourceName(component.getFeatureName())) {
					log.debug("Not including component '{}'.", component.getFeatureName());
					it.remove();
				}
			}
		}

	}
}
