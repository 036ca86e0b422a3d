/*
 * Finds where each localization key appears in Java source. The key list comes from a
 * properties-style file, and each key is the text before the first '=' on a line. The source
 * directory is walked recursively to collect every .java file. Then each key, compiled as a
 * regular expression, is searched line by line in every file. run must be called before getMatches
 * or srcFiles hold results. main runs the check on the working directory's src folder and prints
 * the keys found nowhere.
 */
package sb.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalizationChecker {

  /**
   * Maps each key to the files that mention it and the 1-based line numbers there. A key with no
   * hits still has an entry, holding an empty map.
   */
  private Map<String, Map<File, Collection<Integer>>> matches = new LinkedHashMap<String, Map<File, Collection<Integer>>>();

  private String srcdir;

  private Collection<File> srcFiles;

  private String messagesFile;

  public LocalizationChecker(String localizationFile, String srcPath) {
    messagesFile = localizationFile;
    srcdir = srcPath;
  }

  public void run() {
    matches.clear();
    Collection<String> keys = getKeys(messagesFile);
    srcFiles = getSourceFiles(new File(srcdir));

    // A TreeMap makes getMatches iterate keys in sorted order.
    matches = new TreeMap<String, Map<File, Collection<Integer>>>();
    for (String key : keys) {
      // The map's size counts the keys processed so far, so progress prints at 0, 100, 200 and so
      // on.
      if (matches.size() % 100 == 0) {
        System.out.println("Processing " + matches.size() + " of " + keys.size());
      }
      Pattern pattern = Pattern.compile(key);
      Map<File, Collection<Integer>> matchesByFile = new HashMap<File, Collection<Integer>>();
      for (File file : srcFiles) {
        Collection<Integer> lineNumbers = findMatches(pattern, file);
        if (!lineNumbers.isEmpty()) {
          matchesByFile.put(file, lineNumbers);
        }
      }
      // The map is stored even when empty, and main relies on that to spot unused keys. A repeated
      // key overwrites its earlier entry.
      matches.put(key, matchesByFile);
    }
  }

  private static Collection<String> getKeys(String messagesFile) {
    Collection<String> keys = new LinkedList<String>();
    try {
      RandomAccessFile reader = new RandomAccessFile(messagesFile, "r");
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        // Lines without '=' are skipped. Leading whitespace before the '=' stays part of the key.
        int equalsIndex = line.indexOf('=');
        if (equalsIndex < 0) {
          continue;
        }
        keys.add(line.substring(0, line.indexOf('=')));
      }
      return keys;
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private Collection<File> getSourceFiles(File fileNode) {
    List<File> result = new LinkedList<File>();
    if (fileNode.isDirectory()) {
      File[] files = fileNode.listFiles();
      for (File file : files) {
        result.addAll(getSourceFiles(file));
      }
    }
    else {
      if (fileNode.getName().endsWith(".java")) {
        result.add(fileNode);
      }
    }
    return result;
  }

  private Collection<Integer> findMatches(Pattern pattern, File file) {
    // One matcher is reset for each line rather than created anew.
    Matcher matcher = pattern.matcher("");
    List<Integer> result = new LinkedList<Integer>();
    try {
      LineNumberReader lineReader = new LineNumberReader(new FileReader(file), 100);
      String line;
      while ((line = lineReader.readLine()) != null) {
        matcher.reset(line);
        // find stops at the first hit, so a line adds its number at most once.
        if (matcher.find()) {
          // After readLine, getLineNumber gives the line just read, so the first line is 1.
          result.add(lineReader.getLineNumber());
        }
      }
      lineReader.close();
      return result;
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public Map<String, Map<File, Collection<Integer>>> getMatches() {
    return matches;
  }

  public static void main(String[] args) {
    long start = System.currentTimeMillis();
    String srcdir = System.getProperty("user.dir") + File.separator + "src";
    String messagesFile = srcdir + File.separator + "sb" + File.separator + "messages.properties";
    LocalizationChecker checker = new LocalizationChecker(messagesFile, srcdir);
    checker.run();
    List<String> notFoundKeys = new LinkedList<String>();
    for (String key : checker.getMatches().keySet()) {
      if (checker.getMatches().get(key).isEmpty()) {
        notFoundKeys.add(key);
      }
    }
    System.out.println("Execution Time: " + (System.currentTimeMillis() - start));
    System.out.println("Java File Count: " + checker.srcFiles.size());
    System.out.println("Localization Key Count: " + checker.getMatches().size());
    // For example, 500 keys with 20 not found gives 480.
    System.out.println("Referenced Key Count: " + (checker.getMatches().size() - notFoundKeys.size()));
    System.out.println("Not Found Keys (" + notFoundKeys.size() + ") :");
    Collections.sort(notFoundKeys);
    for (String key : notFoundKeys) {
      System.out.println(key);
    }
  }

}
