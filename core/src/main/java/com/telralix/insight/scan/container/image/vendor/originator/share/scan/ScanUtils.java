/*
 * Shared helpers for the container scan: path sets that name the OS package databases and release
 * files to look for in an image, a lookup from scan error codes to messages, normalization of
 * image history commands with a root-user check, and readers that turn a dpkg status file or an
 * RPM database into package data. When a kernel string is given, both readers drop kernel packages
 * whose version does not match it and keep all non-kernel packages. getDpkgStatus returns a
 * reduced copy of the status text, and getRpmPackages returns a UTF-8 JSON list of RPMPackage
 * entries.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.PackageGo;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.RPMPackage;
import com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg.RpmDB;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScanUtils
{

	private static final Logger log = LoggerFactory.getLogger(ScanUtils.class);

	
	/**
	 * This entry ends with a separator, marking a directory, while the other entries name files.
	 */
	public static final String DPKG_STATUS_DIR = CustomUtils.normalizePathSeparators("var/lib/dpkg/status.d/");
	public static final String DPKG_STATUS = CustomUtils.normalizePathSeparators("var/lib/dpkg/status");
	private static final String APK_PACKAGES = CustomUtils.normalizePathSeparators("lib/apk/db/installed");
	public static final String GPG_PUBKEY = "gpg-pubkey";

	/**
	 * Covers the var/lib/rpm and usr/lib/sysimage/rpm locations, each with the three database file
	 * names listed.
	 */
	public static final Set<String> RPM_PKG_Files = new HashSet<>(Arrays.asList(
			CustomUtils.normalizePathSeparators("var/lib/rpm/Packages"),
			CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/Packages"),
			CustomUtils.normalizePathSeparators("var/lib/rpm/Packages.db"),
			CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/Packages.db"),
			CustomUtils.normalizePathSeparators("var/lib/rpm/rpmdb.sqlite"),
			CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/rpmdb.sqlite")));

	public static final Set<String> OSPKG_FILES = new HashSet<>(Arrays.asList(
		DPKG_STATUS, 
		DPKG_STATUS_DIR, 
		APK_PACKAGES, 
		CustomUtils.normalizePathSeparators("etc/lsb-release"),
		CustomUtils.normalizePathSeparators("etc/os-release"),
		CustomUtils.normalizePathSeparators("usr/lib/os-release"),
		CustomUtils.normalizePathSeparators("etc/centos-release"),
		CustomUtils.normalizePathSeparators("etc/redhat-release"),
		CustomUtils.normalizePathSeparators("etc/system-release"),
		CustomUtils.normalizePathSeparators("etc/fedora-release"),
		CustomUtils.normalizePathSeparators("etc/apt/sources.list")));

	static {
		// Static initializers run in textual order, so RPM_PKG_Files is already filled when it is
		// merged here, and OSPKG_FILES ends up listing every RPM database path too.
		OSPKG_FILES.addAll(RPM_PKG_Files);
	}


	private static final Map<ScanResult.ScanErrorCode, String> SCAN_ERR_STRING_MAP = new HashMap<>();
	/**
	 * Codes missing from the map fall back to "unknown error: " plus the code's name, and a null
	 * code yields null.
	 */
	public static String scanErrorToStr(ScanResult.ScanErrorCode e)
	{
		if (e != null)
			return SCAN_ERR_STRING_MAP.getOrDefault(e, String.format("unknown error: %s", e));
		else
			return null;
	}

	static {
		// The map is filled in this later static block, and class initialization finishes before
		// any caller can reach scanErrorToStr.
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NONE, "succeeded");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, "network error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT, "unsupported OS");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_SIZE_OVER_LIMIT, "file size over limit");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_PACKAGE, "package error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_DATABASE, "database error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_TIMEOUT, "timeout");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_IN_PROGRESS, "scan in progress");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, "registry API error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, "access file system error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CONTAINER_API, "container API call error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_XRAY_API, "Xray API call error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CONTAINER_EXIT, "container exit");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_AUTHENTICATION, "authentication error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CERTIFICATE, "certificate error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CANCELED, "scan canceled");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_DRIVER_API_NOT_SUPPORT, "driver API not supported");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND, "Image not found");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_AWS_DOWNLOAD_ERR, "Aws Resource download error");
		SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_ARGUMENT, "invalid input arguments");
	}

	/**
	 * Turns a history line such as "/bin/sh -c #(nop)  CMD [\"app\"]" into "CMD [\"app\"]", and
	 * "/bin/sh -c apt-get update" into "RUN apt-get update". The wrapper is found anywhere in the
	 * string and everything before it is dropped. Lines without the wrapper are returned
	 * unchanged.
	 */
	public static String normalizeImageCmd(String cmd)
	{
		if (cmd == null) return null;
		Matcher m = SH_C_PATTERN.matcher(cmd);
		if (m.find()) {
			cmd = cmd.substring(m.end()).trim();
			Matcher n = NOP_PATTERN.matcher(cmd);
			if (n.find()) {
				cmd = cmd.substring(n.end()).trim();
			} else {
				cmd = "RUN " + cmd;
			}
		}
		return cmd;
	}
	private static final Pattern SH_C_PATTERN = Pattern.compile("/bin/sh -c ");
	private static final Pattern NOP_PATTERN = Pattern.compile("#\\(nop\\) ");
	private static final Pattern USER_PATTERN = Pattern.compile("USER ([a-zA-Z0-9_\\-.]+)");


	/**
	 * Only the first USER match in list order counts; with lists ordered newest first, as the
	 * local image path builds them, that is the last USER step. The name stops at characters
	 * outside the pattern's class, so "USER 0:0" gives "0" and true, "USER 1000:1000" gives false,
	 * and a list with no USER step counts as root.
	 */
	public static boolean parseImageCmds(List<String> cmds)
	{
		for (String cmd : cmds) {
			Matcher m = USER_PATTERN.matcher(cmd);
			if (m.find()) {
				String user = m.group(1);
				return user.equals("root") || user.equals("0");
			}
		}
		return true;
	}


	/**
	 * A missing file gives an empty array, while a read error gives null, so callers can tell the
	 * two apart. The kernel argument must not be null; an empty string turns the kernel filter
	 * off.
	 */
	public static byte[] getDpkgStatus(String fullpath, String kernel)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		Path path = Paths.get(fullpath);
		if (!Files.exists(path)) {
			log.error("File not found: {}", fullpath);
			return buffer.toByteArray();
		}
		log.info("File: {}, Kernel: {}", fullpath, kernel);
		boolean skipPackage = false;
		try (BufferedReader reader = Files.newBufferedReader(path)) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// A Package line starts each stanza, so the skip decision made here holds for
				// every following line until the next Package line.
				if (line.startsWith("Package: ") && !kernel.isEmpty()) {
					String kpkg = isDpkgKernelPackage(line);
					if (kpkg.isEmpty()) {
						skipPackage = false; // Not a kernel package, so don't skip
					} else if (kpkg.equals(kernel)) {
						skipPackage = false; // Kernel versions match, don't skip
					} else {
						skipPackage = true; // Skip line until we find affected kernel or non-kernel package
						continue;
					}
				} else if (skipPackage) {
					continue;
				}
				// Keep only the fields needed for package parsing and the blank separators
				if (line.startsWith("Package: ") ||
					line.startsWith("Status: ") ||
					line.startsWith("Source: ") ||
					line.startsWith("Version: ") ||
					line.isEmpty()) {
					// Continuation lines and other fields are dropped, and the blank lines kept
					// here still separate stanzas in the output. Bytes use the platform default
					// charset and line separator.
					buffer.write(line.getBytes());
					buffer.write(System.lineSeparator().getBytes());
				}
			}
		} catch (IOException e) {
			log.error("Error reading dpkg status file", e);
			return null;
		}

		return buffer.toByteArray();
	}

	/**
	 * Returns the kernel release carried in a kernel package name, or "" for any other package.
	 * Example: "Package: linux-image-5.15.0-91-generic" gives "5.15.0-91-generic", which
	 * getDpkgStatus compares for exact equality.
	 */
	static String isDpkgKernelPackage(String line)
	{
		String pkg = line.trim().substring("Package: ".length());
		
		// Ignore virtual packages
		if (pkg.endsWith("-virtual")) return "";

		if (pkg.startsWith("linux-headers-")) {
			return pkg.substring("linux-headers-".length());
		} else if (pkg.startsWith("linux-image-extra-")) {
			return pkg.substring("linux-image-extra-".length());
		} else if (pkg.startsWith("linux-image-")) {
			return pkg.substring("linux-image-".length());
		}
		
		return "";
	}
	
	/**
	 * For the listed kernel package names, returns "version-release"; for example, 4.18.0 and
	 * 513.el8 give "4.18.0-513.el8". getRpmPackages keeps the package when the running kernel
	 * string starts with that value, so "4.18.0-513.el8.x86_64" matches.
	 */
	static String isRpmKernelPackage(PackageGo.PackageInfo p)
	{
		if (p.name.equals("kernel") || p.name.equals("kernel-tools-libs") || p.name.equals("kernel-default")
				|| p.name.equals("kernel-tools") || p.name.equals("kernel-core") || p.name.equals("kernel-modules") || p.name.equals("kernel-headers")) {
			return String.format("%s-%s", p.version, p.release);
		}

		return "";
	}


	/**
	 * A database under /proc or /host/proc is first copied into a temporary directory created
	 * under imagePath, and the copy is what gets opened. The finally block deletes that directory
	 * on every exit path. A failed copy, a null database or a null package list returns null
	 * instead of throwing.
	 */
	public static byte[] getRpmPackages(String fullpath, String kernel, Path imagePath) throws Exception
	{
		Path tempDir = null;
		try {
			if (fullpath.startsWith("/proc/") || fullpath.startsWith("/host/proc/")) {
				try (InputStream rpmFile = new FileInputStream(fullpath)) {

					// Create a temporary directory in the given parent directory
					tempDir = Files.createTempDirectory(imagePath, "rpmtmp");
					Path dstPath = tempDir.resolve(Paths.get(fullpath).getFileName());
					Files.copy(rpmFile, dstPath, StandardCopyOption.REPLACE_EXISTING);
					fullpath = dstPath.toString();
				}
				catch (Exception e) {
					log.error("failed: Copy");
					return null;
				}
			}

			List<PackageGo.PackageInfo> pkgs;
			// Ensure database is closed after reading its contents.
			try (RpmDB db = RpmDB.open(fullpath)) {

				// When open returns null, try-with-resources skips close for the null resource, so
				// this check is reached normally.
				if (db == null) {
					log.error("Failed to open rpm packages: " + fullpath);
					return null;
				}
				pkgs = db.listPackages();
				if (pkgs == null) {
					log.error("Failed to read rpm packages: " + fullpath);
					return null;
				}
			}
			log.info(String.format("File: %s, Kernel: %s, Packages: %d", fullpath, kernel, pkgs.size()));

			List<RPMPackage> list = new ArrayList<>();
			for (PackageGo.PackageInfo p : pkgs) {
				if (GPG_PUBKEY.equals(p.name)) continue; // Skip gpg-pubkey entries
				// A missing epoch is stored as 0.
				int epoch = p.epoch != null ? p.epoch : 0;
				// With no kernel given, every package except gpg-pubkey is kept. Otherwise a
				// kernel package survives only if its version-release is a prefix of the kernel
				// string.
				if (kernel == null || kernel.isEmpty()) {
					list.add(new RPMPackage(p.name, epoch, p.version, p.release));
				} else {
					String k = isRpmKernelPackage(p);
					if (k.isEmpty() || kernel.startsWith(k)) {
						list.add(new RPMPackage(p.name, epoch, p.version, p.release));
					}
				}
			}

			try {
				// A serialization failure is logged and returns null, like the other failure
				// cases.
				return CustomUtils.writeValueAsString(list).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				log.error("Error serializing RPM package list: " + e.getMessage());
				return null;
			}
		}
		finally {
			// Clean up the temp copy of the file, if it was created
			if (tempDir != null) {
				try {
					FileUtils.deleteQuietly(tempDir.toFile());
				} catch (Exception e) {
					log.warn(
						"Failed to clean up temporary RPM directory: "
						+ tempDir, e);
				}
			}
		}
	}

}
