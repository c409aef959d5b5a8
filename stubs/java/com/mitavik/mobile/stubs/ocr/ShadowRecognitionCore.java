/*
 * Each OCR record is the word's block, paragraph and line numbers joined by dots, then its left,
 * top, right and bottom pixels and its text, separated by tabs; rows that are not words or have
 * blank text are skipped. Requested languages become tesseract codes, kept only if installed, with
 * eng when none remain. The installed-language list is read once, and each dictionary once per
 * path, then both stay cached in static state.
 */
package com.mitavik.mobile.stubs.ocr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the native OCR core (RecognitionContext.Native): the luminance image is written as
 * a PGM file and read by Debian's tesseract command; its word boxes become the core's records.
 * Translation looks words up in a dictionary file of the engine stand-in (stubs/ENGINE-FORMAT.md).
 */
@Implements(className = "com.mitavik.mobile.ocr4.RecognitionContext$Native")
public class ShadowRecognitionCore {

	private static final Map<String, String> TESSERACT_LANGUAGES = new HashMap<>();
	private static Set<String> installed;
	private static final Map<String, Map<String, String>> dictionaries = new HashMap<>();

	static {
		String[][] pairs = {{"English", "eng"}, {"Russian", "rus"}, {"German", "deu"}, {"GermanNewSpelling", "deu"},
				{"French", "fra"}, {"Spanish", "spa"}, {"Italian", "ita"}, {"Portuguese", "por"}, {"Dutch", "nld"},
				{"Ukrainian", "ukr"}, {"Polish", "pol"}, {"Czech", "ces"}, {"Turkish", "tur"}, {"Greek", "ell"}};
		for (String[] pair : pairs) TESSERACT_LANGUAGES.put(pair[0], pair[1]);
	}

	@Implementation
	protected static String[] recognizeWords(byte[] luminance, int width, int height, String[] languages) {
		File image = null;
		try {
			image = File.createTempFile("ocr", ".pgm");
			try (OutputStream out = new FileOutputStream(image)) {
				out.write(("P5\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
				out.write(luminance, 0, width * height);
			}
			ProcessBuilder builder = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", tesseractLanguages(languages), "tsv")
					.redirectError(ProcessBuilder.Redirect.DISCARD);
			// OpenMP threads spin against each other on a busy machine; one thread is faster there.
			builder.environment().put("OMP_THREAD_LIMIT", "1");
			Process process = builder.start();
			List<String> records = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				// level page block par line word left top width height conf text; level 5 is a word.
				for (String row; (row = reader.readLine()) != null; ) {
					String[] columns = row.split("\t", -1);
					if (columns.length < 12 || !columns[0].equals("5") || columns[11].trim().isEmpty()) continue;
					int left = Integer.parseInt(columns[6]), top = Integer.parseInt(columns[7]);
					records.add(columns[2] + "." + columns[3] + "." + columns[4] + "\t" + left + "\t" + top + "\t"
							+ (left + Integer.parseInt(columns[8])) + "\t" + (top + Integer.parseInt(columns[9])) + "\t" + columns[11].trim());
				}
			}
			if (process.waitFor() != 0) throw new IllegalStateException("tesseract failed");
			return records.toArray(new String[0]);
		} catch (IOException e) {
			throw new IllegalStateException("tesseract is not available", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} finally {
			if (image != null) image.delete();
		}
	}

	@Implementation
	protected static String translateText(String dictionaryPath, String text) throws IOException {
		Map<String, String> words = dictionary(dictionaryPath);
		StringBuilder translation = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			String known = words.get(word.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "").toLowerCase(Locale.ROOT));
			if (translation.length() > 0) translation.append(' ');
			translation.append(known == null ? word : known);
		}
		return translation.toString();
	}

	/** Heading (lower case) to short translation; header lines start with '#'. */
	private static synchronized Map<String, String> dictionary(String path) throws IOException {
		Map<String, String> words = dictionaries.get(path);
		if (words == null) {
			words = new HashMap<>();
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t");
				if (!line.startsWith("#") && fields.length > 1) words.put(fields[0].trim().toLowerCase(Locale.ROOT), fields[1].trim());
			}
			dictionaries.put(path, words);
		}
		return words;
	}

	private static synchronized String tesseractLanguages(String[] languages) throws IOException, InterruptedException {
		if (installed == null) {
			installed = new LinkedHashSet<>();
			Process list = new ProcessBuilder("tesseract", "--list-langs").redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(list.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = reader.readLine()) != null; ) installed.add(line.trim());
			}
			list.waitFor();
		}
		Set<String> codes = new LinkedHashSet<>();
		for (String language : languages) {
			String code = TESSERACT_LANGUAGES.get(language);
			if (code != null && installed.contains(code)) codes.add(code);
		}
		return codes.isEmpty() ? "eng" : String.join("+", codes);
	}
}
