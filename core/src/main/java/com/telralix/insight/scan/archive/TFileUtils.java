/*
 * Gives the scanner a TrueZip archive detector plus helpers for files that may sit inside
 * archives. getArchiveDetector copies the located driver map, drops ODF drivers, and swaps the
 * stock ZIP, JAR, SFX and TAR drivers for the Insight drivers built there. It then adds extra JAR-
 * and ZIP-style suffixes and finally applies caller suffix mappings parsed by toSchemes.
 * dataLength and openInputStream rebuild a nested archive's TFile with TArchiveDetector.NULL, so
 * its raw bytes are measured or read instead of being mounted as an archive.
 */
package com.telralix.insight.scan.archive;

import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.fs.FsDriver;
import de.schlichtherle.truezip.fs.FsDriverProvider;
import de.schlichtherle.truezip.fs.FsModel;
import de.schlichtherle.truezip.fs.FsScheme;
import de.schlichtherle.truezip.fs.archive.tar.TarBZip2Driver;
import de.schlichtherle.truezip.fs.archive.tar.TarDriver;
import de.schlichtherle.truezip.fs.archive.tar.TarGZipDriver;
import de.schlichtherle.truezip.fs.archive.tar.TarXZDriver;
import de.schlichtherle.truezip.fs.archive.zip.JarDriver;
import de.schlichtherle.truezip.fs.archive.zip.OdfDriver;
import de.schlichtherle.truezip.fs.archive.zip.ReadOnlySfxDriver;
import de.schlichtherle.truezip.fs.archive.zip.ZipDriver;
import de.schlichtherle.truezip.fs.sl.FsDriverLocator;
import de.schlichtherle.truezip.socket.sl.IOPoolLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TrueZip utilities.
 */
public class TFileUtils {

	/**
	 * Driver families a caller may bind extra suffixes to in getArchiveDetector; each constant
	 * selects one of the driver instances built in that method.
	 */
	public static enum Driver {
		ZIP, JAR, TAR, TGZ, TBZ, TXZ;
	}

	/**
	 * Returns the stored byte length in one of three ways: the plain path length outside any
	 * archive, the length from getFile when there is an enclosing archive but no inner one, and
	 * otherwise the raw entry length.
	 */
	public static long dataLength(final TFile file) {
		TFile enclArchive = file.getEnclArchive();
		if (enclArchive == null) {
			// Not inside a file archive file scheme
			return new File(file.getPath()).length();
		} else {
			TFile innerArchive = file.getInnerArchive();
			if (null == innerArchive) {
				return file.getFile().length();
			} else {
				// Read the raw entry length without treating it as an archive
				return new TFile(file.getParentFile(), file.getName(),
						TArchiveDetector.NULL).length();
			}
		}
	}

	public static InputStream openInputStream(final TFile file)
			throws IOException {
		// Only archive files need special handling; any other file is read through
		// TFileInputStream at the end.
		if (file.isArchive()) {
			TFile enclArchive = file.getEnclArchive();
			if (enclArchive == null) {
				// Not inside a file archive file scheme
				return new FileInputStream(file);
			}
			// Nested archive: read its raw bytes from the enclosing archive
			return new TFileInputStream(new TFile(file.getParentFile(), file.getName(),
						TArchiveDetector.NULL));
		}
		return new TFileInputStream(file);
	}

	public static TArchiveDetector getArchiveDetector(Map<Driver, String> driverMappings,
			Collection<String> badExtensions) {
		// The located map is copied, so the removals and replacements below change only this
		// detector's map.
		Map<FsScheme, FsDriver> drivers = new HashMap<FsScheme, FsDriver>(FsDriverLocator.SINGLETON
				.get());
		// Each driver is built once, and the same instance is shared by every scheme it is mapped
		// to below.
		final InsightZipDriver zipDriver = new InsightZipDriver(IOPoolLocator.SINGLETON);
		final InsightJarDriver jarDriver = new InsightJarDriver(IOPoolLocator.SINGLETON);
		final InsightReadOnlySfxDriver sfxDriver = new InsightReadOnlySfxDriver(
				IOPoolLocator.SINGLETON);

		final InsightTarDriver tarDriver = new InsightTarDriver(IOPoolLocator.SINGLETON);
		final InsightTarGZipDriver tgzDriver = new InsightTarGZipDriver(IOPoolLocator.SINGLETON);
		final InsightTarBZip2Driver tbzDriver = new InsightTarBZip2Driver(IOPoolLocator.SINGLETON);
		final InsightTarXZDriver txzDriver = new InsightTarXZDriver(IOPoolLocator.SINGLETON);

		// Kill ODF
		for (Iterator<Map.Entry<FsScheme, FsDriver>> it = drivers.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<FsScheme, FsDriver> entry = it.next();
			// The branches are tested in order and a driver takes the first instanceof test it
			// passes, so ODF is removed before the JAR test, and JAR and SFX are tested before the
			// ZIP test.
			if (entry.getValue() instanceof OdfDriver) {
				it.remove();

				// Replace JAR driver
			} else if (entry.getValue() instanceof JarDriver) {
				entry.setValue(jarDriver);

				// Replace read-only SFX driver
			} else if (entry.getValue() instanceof ReadOnlySfxDriver) {
				entry.setValue(sfxDriver);

				// Replace ZIP driver
			} else if (entry.getValue() instanceof ZipDriver) {
				entry.setValue(zipDriver);

				// Replace the TAR drivers, the compressed ones first as they extend TarDriver
			} else if (entry.getValue() instanceof TarGZipDriver) {
				entry.setValue(tgzDriver);
			} else if (entry.getValue() instanceof TarBZip2Driver) {
				entry.setValue(tbzDriver);
			} else if (entry.getValue() instanceof TarXZDriver) {
				entry.setValue(txzDriver);
			} else if (entry.getValue() instanceof TarDriver) {
				entry.setValue(tarDriver);
			}
		}

		// Add HPI, WSR, HAR, SAR, AAR, RAR, MAR, NBM, and WHL
		for (FsScheme scheme : toSchemes("hpi,wsr,har,sar,aar,rar,mar,nbm,whl", null)) {
			// put replaces any located driver for these schemes, so these suffixes use the JAR
			// driver unless a caller mapping below overrides them.
			drivers.put(scheme, jarDriver);
		}

		// Add NUPKG
		for (FsScheme scheme : toSchemes("nupkg", null)) {
			drivers.put(scheme, zipDriver);
		}

		// Apply any driver mapping overrides
		for (Map.Entry<Driver, String> entry : driverMappings.entrySet()) {
			// Caller mappings run last, so they win over the defaults above; if two entries list
			// the same suffix, the entry iterated later wins. Tokens that are not valid schemes go
			// to badExtensions and are skipped.
			final List<FsScheme> schemes = toSchemes(entry.getValue(), badExtensions);
			if (schemes.isEmpty()) {
				continue;
			}

			final FsDriver driverToUse;
			switch (entry.getKey()) {
			case ZIP:
				driverToUse = zipDriver;
				break;
			case JAR:
				driverToUse = jarDriver;
				break;
			case TAR:
				driverToUse = tarDriver;
				break;
			case TBZ:
				driverToUse = tbzDriver;
				break;
			case TGZ:
				driverToUse = tgzDriver;
				break;
			case TXZ:
				driverToUse = txzDriver;
				break;
			default:
				throw new IllegalArgumentException("unknown driver " + entry.getKey());
			}

			for (FsScheme scheme : schemes) {
				drivers.put(scheme, driverToUse);
			}
		}

		// The provider hands back the same map on every call; the String cast selects the
		// constructor that takes a suffix list, passed here as null.
		return new TArchiveDetector(new FsDriverProvider() {
			@Override
			public Map<FsScheme, FsDriver> get() {
				return drivers;
			}
		}, (String) null);
	}

	/**
	 * The warning a driver logs when it cannot open an archive, e.g. a corrupt or truncated one.
	 */
	public static String getDriverErrorMessage(final FsModel model, final IOException ex) {
		// The message is the mount point followed by the exception's toString, so both the
		// exception class and its message appear.
		return "Could not read archive " + model.getMountPoint() + ": " + ex;
	}

	private static List<FsScheme> toSchemes(String suffixes, Collection<String> badExtensions) {
		List<FsScheme> schemes = new ArrayList<FsScheme>();
		// Null or empty input gives an empty list, which getArchiveDetector treats as nothing to
		// map.
		if (suffixes == null || suffixes.isEmpty()) {
			return schemes;
		}

		// Trimming first stops outer spaces from producing empty tokens; commas and spaces both
		// separate, so " .jar, war ear" yields jar, war and ear after the dot strip below.
		String[] tokens = suffixes.trim().split("[, ]+");
		for (int i = 0; i < tokens.length; ++i) {
			if (tokens[i].startsWith(".")) {
				tokens[i] = tokens[i].substring(1); // allow leading "."
			}

			try {
				schemes.add(new FsScheme(tokens[i]));
			} catch (URISyntaxException e) {
				// An invalid token is recorded when a collection is given and otherwise dropped;
				// parsing continues with the next token.
				if (badExtensions != null) {
					badExtensions.add(tokens[i]);
				}
			}
		}

		return schemes;
	}
}
