/*
 * Asks the update API for a project's file list and compares the version at the end of the newest
 * file's name with the plug-in's version. For DEFAULT it downloads the file when they differ. The
 * constructor does all the work and stores the outcome for getResult() and getLatestName();
 * failures become a FAIL_* result instead of being thrown.
 */
package fr.seltezo.androidremotebukkit;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Checks the update API for the latest file of a project and, with UpdateType.DEFAULT, downloads
 * it into the server's update folder (plugins/update/) under the plug-in's jar name. The list is
 * asked at the address in the system property updater.url when that is set.
 */
public class Updater {

	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, FAIL_DBO, FAIL_NOVERSION, FAIL_DOWNLOAD
	}

	private static final String API_URL = "https://servermods.forgesvc.net/servermods/files?projectIds=";

	private UpdateResult result;
	private String latestName;

	public Updater(Plugin plugin, int projectId, File file, UpdateType type, boolean announce) {
		String downloadUrl = null;
		try (Reader reader = new InputStreamReader(open(System.getProperty("updater.url", API_URL + projectId)), StandardCharsets.UTF_8)) {
			JSONArray files = (JSONArray) JSONValue.parse(reader);
			if (files == null || files.isEmpty()) {
				result = UpdateResult.FAIL_NOVERSION;
			} else {
				// The last file of the list is the latest one.
				JSONObject latest = (JSONObject) files.get(files.size() - 1);
				latestName = (String) latest.get("name");
				downloadUrl = (String) latest.get("downloadUrl");
				// The version is the last space-separated word without a leading v, so "MyPlugin
				// v1.2" gives "1.2". Only string equality is tested, so any other string counts as
				// an update.
				String[] words = latestName.trim().split(" ");
				String version = words[words.length - 1].replaceFirst("^[vV]", "");
				if (version.equals(plugin.getDescription().getVersion()))
					result = UpdateResult.NO_UPDATE;
				else
					result = type == UpdateType.NO_DOWNLOAD ? UpdateResult.UPDATE_AVAILABLE : UpdateResult.SUCCESS;
			}
		} catch (Exception ex) {
			// Any exception while fetching or parsing, including an entry of the wrong shape,
			// gives FAIL_DBO and skips the download.
			result = UpdateResult.FAIL_DBO;
			if (Main.debug)
				ex.printStackTrace();
		}
		if (result == UpdateResult.SUCCESS) {
			File updateFolder = new File(plugin.getDataFolder().getParentFile(), "update");
			updateFolder.mkdirs();
			try (InputStream in = open(downloadUrl)) {
				// Any file already there under the same name is replaced.
				Files.copy(in, new File(updateFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception ex) {
				result = UpdateResult.FAIL_DOWNLOAD;
				if (Main.debug)
					ex.printStackTrace();
			}
		}
		if (announce)
			plugin.getLogger().info("Update check: " + result + (latestName != null ? " (latest: " + latestName + ")" : ""));
	}

	private static InputStream open(String address) throws Exception {
		URLConnection connection = new URL(address).openConnection();
		// A check can wait up to 5 s to connect and 5 s for each stalled read.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection.getInputStream();
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestName() {
		return latestName;
	}
}
