/*
 * Reads a package.json through TrueZIP as UTF-8, binds it to JavascriptScannerResult with Gson and
 * writes that object back out as a JSON string, so only the fields the result type maps are kept
 * in the output.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptPackageJsonProcessor {
    private final Logger log = LoggerFactory.getLogger(JavascriptPackageJsonProcessor.class);

    public String process(final TFile packageJsonFile) {
        log.debug("Processing package.json file: {}", packageJsonFile.getAbsolutePath());

        try (Reader reader =
                new InputStreamReader(new TFileInputStream(packageJsonFile), StandardCharsets.UTF_8)) {
            Gson gson = new Gson();
            JavascriptScannerResult result = gson.fromJson(reader, JavascriptScannerResult.class);
            return gson.toJson(result);
        } catch (IOException e) {
            // Any read or close failure is rethrown unchecked, so the caller needs no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
