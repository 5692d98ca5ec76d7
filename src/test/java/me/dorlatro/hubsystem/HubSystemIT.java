package me.dorlatro.hubsystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, run as a user runs it: the stand-in proxy from stubs/ with the packaged jar
 * in its plugins folder, console lines in, what it prints and the data folder read back.
 */
class HubSystemIT {

	@TempDir
	Path dir;

	String proxy(String... lines) throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		Files.copy(Path.of("target/HubSystem.jar"), dir.resolve("plugins/HubSystem.jar"), StandardCopyOption.REPLACE_EXISTING);
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=UTF-8", "-jar",
				Path.of("stubs/target/bungeecord-proxy-stub-1.0.jar").toAbsolutePath().toString(), "Survival", "Lobby-1", "Lobby-2")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		p.getOutputStream().write((String.join("\n", lines) + "\nend\n").getBytes(UTF_8));
		p.getOutputStream().close();
		return new String(p.getInputStream().readAllBytes(), UTF_8);
	}

	String data(String file) throws Exception {
		return Files.readString(dir.resolve("plugins/HubSystem/" + file));
	}

	@Test
	void startWritesTheDefaults() throws Exception {
		String out = proxy();
		assertTrue(out.contains("[HubSystem] Plugin aktiviert"), out);
		assertTrue(data("config.yml").contains("Prefix: '§8[§6HubSystem§8] '"));
		assertTrue(data("config.yml").contains("Global: true"));
		assertTrue(data("lobbys.yml").contains("- Lobby-1\n  - Lobby-2"));
	}

	@Test
	void kickWithoutReasonGoesToLobby() throws Exception {
		String out = proxy("join Steve", "kick Steve", "kick Steve Du bist gebannt");
		assertTrue(out.contains("[Steve] §cDu wirst zur Lobby verbunden...\nSteve is on Lobby-"), out);
		assertEquals(2, out.split("Lobby verbunden").length, out);
		assertTrue(out.contains("Steve disconnected: Du bist gebannt\n") && !out.contains("disconnected: \n"), out);
	}

	@Test
	void globalBroadcastsUnderTheGlobalPrefix() throws Exception {
		String out = proxy("join Steve", "join Alex global.send", "global &aHallo Welt", "chat Steve /global x", "global");
		assertTrue(out.contains("[Steve] §8[§6Global§8] §aHallo Welt \n[Alex] §8[§6Global§8] §aHallo Welt \n[CONSOLE] §8[§6HubSystem§8] §eDeine"), out);
		assertEquals(4, out.split("Global§8|Deine").length, out);
		Files.writeString(dir.resolve("plugins/HubSystem/config.yml"), data("config.yml").replace("6Global", "6Alle"));
		assertTrue(proxy("join Alex global.send", "chat Alex /global x").contains("[Alex] §8[§6Alle§8] x "));
	}
}
