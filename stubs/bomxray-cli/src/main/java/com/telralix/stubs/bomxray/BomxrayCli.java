/* Stand-in for the BOM-Xray call-flow CLI the Bamboo plug-in bundles (not in the repository, not served). README: stubs/bomxray-cli. */
package com.telralix.stubs.bomxray;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Runs the batch script read from standard input ("batch -"): one command a line, each followed by its
 * arguments. It reads the class files of the files given after resolve-files (class files, folders,
 * and jar/war/ear/zip archives, nested ones too), and writes to the path after json-export the
 * signatures, of those after callflow-reachable-methods, that a class of the targets calls, with the
 * run's metrics. With --namespace=PACKAGE lines only the classes of those packages count as callers;
 * the algorithm and the entry-point strategy are read and reported, and choose nothing.
 */
public final class BomxrayCli
{
  private static final Set<String> COMMANDS = Set.of("scan", "resolve-files", "workspace2-resolve",
      "callflow-entrypoint-strategy", "callflow-analyze", "callflow-reachable-methods", "json-export");

  private final Map<String, List<String>> script = new LinkedHashMap<>();

  private final Set<String> calledMethods = new LinkedHashSet<>();

  private final List<String> namespaces = new ArrayList<>();

  private int containers;

  private long bytes;

  private int classes;

  private BomxrayCli() {
  }

  public static void main(final String[] args) throws IOException {
    List<String> arguments = List.of(args);
    if (arguments.contains("--show-version")) {
      System.out.println("BOM-Xray CLI " + version());
    }
    if (!arguments.contains("batch")) {
      System.err.println("usage: [--debug|--trace] [--show-version] batch -");
      System.exit(2);
    }
    BomxrayCli cli = new BomxrayCli();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
      cli.read(in);
    }
    try {
      cli.run(arguments.contains("--debug") || arguments.contains("--trace"));
    }
    catch (IOException | IllegalArgumentException e) {
      System.err.println("batch failed: " + e.getMessage());
      System.exit(1);
    }
  }

  private static String version() throws IOException {
    Properties properties = new Properties();
    try (InputStream in = BomxrayCli.class.getResourceAsStream(
        "/BOOT-INF/classes/com/telralix/cat/bomxray/cli/version.properties")) {
      if (in != null) {
        properties.load(in);
      }
    }
    return properties.getProperty("version", "UNKNOWN");
  }

  private void read(final BufferedReader in) throws IOException {
    List<String> current = null;
    String line;
    while ((line = in.readLine()) != null) {
      line = line.trim();
      if (COMMANDS.contains(line)) {
        current = new ArrayList<>();
        script.put(line, current);
      }
      else if (!line.isEmpty() && current != null) {
        current.add(line);
      }
      else if (!line.isEmpty()) {
        throw new IllegalArgumentException("argument before any command: " + line);
      }
    }
  }

  private void run(final boolean debug) throws IOException {
    List<String> reportPath = script.getOrDefault("json-export", List.of());
    if (reportPath.isEmpty()) {
      throw new IllegalArgumentException("json-export needs a report path");
    }
    for (String argument : script.getOrDefault("callflow-entrypoint-strategy", List.of())) {
      if (argument.startsWith("--namespace=")) {
        namespaces.add(argument.substring("--namespace=".length()));
      }
    }
    System.out.println("entry-point strategy " + script.getOrDefault("callflow-entrypoint-strategy", List.of())
        + ", analysis " + script.getOrDefault("callflow-analyze", List.of()));

    for (String target : script.getOrDefault("resolve-files", List.of())) {
      File file = new File(target);
      if (!file.exists()) {
        System.out.println("skipping missing target " + target);
        continue;
      }
      containers++;
      if (file.isDirectory()) {
        try (Stream<Path> paths = Files.walk(file.toPath())) {
          for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
            bytes += Files.size(path);
            readFile(path.toString(), Files.readAllBytes(path), debug);
          }
        }
      }
      else {
        bytes += file.length();
        readFile(file.getName(), Files.readAllBytes(file.toPath()), debug);
      }
    }

    List<String> reachable = new ArrayList<>();
    List<String> listed = script.getOrDefault("callflow-reachable-methods", List.of());
    for (String signature : listed) {
      if (calledMethods.contains(normalize(signature))) {
        reachable.add(signature);
      }
    }
    System.out.println(classes + " classes in " + containers + " targets; " + reachable.size() + " of "
        + listed.size() + " signatures reachable");

    Runtime runtime = Runtime.getRuntime();
    Map<String, Object> metrics = new LinkedHashMap<>();
    metrics.put("containers", containers);
    metrics.put("bytes", bytes);
    metrics.put("classes", classes);
    metrics.put("processors", runtime.availableProcessors());
    metrics.put("memoryFree", runtime.freeMemory());
    metrics.put("memoryTotal", runtime.totalMemory());
    metrics.put("memoryMax", runtime.maxMemory());
    Map<String, Object> report = new LinkedHashMap<>();
    report.put("signatures", reachable);
    report.put("metrics", metrics);
    new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(new File(reportPath.get(0)), report);
  }

  private void readFile(final String name, final byte[] content, final boolean debug) throws IOException {
    String lower = name.toLowerCase();
    if (lower.endsWith(".class")) {
      readClass(content, debug);
    }
    else if (lower.endsWith(".jar") || lower.endsWith(".war") || lower.endsWith(".ear") || lower.endsWith(".zip")) {
      try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
          if (!entry.isDirectory()) {
            readFile(entry.getName(), zip.readAllBytes(), debug);
          }
        }
      }
    }
  }

  private void readClass(final byte[] content, final boolean debug) {
    ClassReader reader;
    try {
      reader = new ClassReader(content);
    }
    catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
      return;
    }
    classes++;
    String className = reader.getClassName().replace('/', '.');
    if (!namespaces.isEmpty() && namespaces.stream().noneMatch(className::startsWith)) {
      return;
    }
    reader.accept(new ClassVisitor(Opcodes.ASM9)
    {
      @Override
      public MethodVisitor visitMethod(final int access, final String name, final String descriptor,
                                       final String signature, final String[] exceptions)
      {
        return new MethodVisitor(Opcodes.ASM9)
        {
          @Override
          public void visitMethodInsn(final int opcode, final String owner, final String method,
                                      final String methodDescriptor, final boolean isInterface)
          {
            String called = owner.replace('/', '.') + "." + method + methodDescriptor;
            if (calledMethods.add(called) && debug) {
              System.out.println(className + " calls " + called);
            }
          }
        };
      }
    }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
  }

  /**
   * "a/b/C.m(I)V" and "a.b.C.m(I)V" both give "a.b.C.m(I)V".
   */
  private static String normalize(final String signature) {
    int parenthesis = signature.indexOf('(');
    return parenthesis < 0 ? signature : signature.substring(0, parenthesis).replace('/', '.')
        + signature.substring(parenthesis);
  }
}
