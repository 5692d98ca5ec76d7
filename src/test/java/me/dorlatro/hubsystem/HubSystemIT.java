/*
 * Runs each test against a fresh temporary folder: proxy() starts the stub proxy jar as a child
 * process with the built plug-in copied into its plugins folder, feeds it console lines and
 * returns everything it printed. data() and save() read and overwrite files in the plug-in's data
 * folder between runs, so a test can change settings and check that a later start reads them. The
 * assertions match exact message text, colour codes included, so any change to a message or a
 * config default changes these tests.
 */
package me.dorlatro.hubsystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the plug-in, run as a user runs it: the stand-in proxy from stubs/ with the packaged jar
 * in its plugins folder, console lines in, what it prints and the data folder read back.
 */
class HubSystemIT {

	@TempDir
	Path dir;

	/**
	 * Needs target/HubSystem.jar and the stub jar to exist already. Survival is passed first, so
	 * the stub connects a joining player to Survival and the plug-in must redirect the player to a
	 * lobby.
	 */
	String proxy(String... lines) throws Exception {
		Files.createDirectories(dir.resolve("plugins"));
		// REPLACE_EXISTING lets a test call proxy() twice in the same folder.
		Files.copy(Path.of("target/HubSystem.jar"), dir.resolve("plugins/HubSystem.jar"), StandardCopyOption.REPLACE_EXISTING);
		// Uses the running JDK's java, and merges stderr into stdout so logger lines show up in
		// the returned text too.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=UTF-8", "-jar",
				Path.of("stubs/target/bungeecord-proxy-stub-1.0.jar").toAbsolutePath().toString(), "Survival", "Lobby-1", "Lobby-2", "Lobby-3")
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// The trailing end stops the stub's read loop, which then calls onDisable; all input is
		// written before any output is read.
		p.getOutputStream().write((String.join("\n", lines) + "\nend\n").getBytes(UTF_8));
		p.getOutputStream().close();
		// readAllBytes blocks until the process closes its output, which happens when it exits.
		return new String(p.getInputStream().readAllBytes(), UTF_8);
	}

	/**
	 * Only works after a run has created plugins/HubSystem.
	 */
	String data(String file) throws Exception {
		return Files.readString(dir.resolve("plugins/HubSystem/" + file));
	}

	/**
	 * Changes take effect at the next proxy() call, which is when the plug-in reads its files.
	 */
	void save(String file, String text) throws Exception {
		Files.writeString(dir.resolve("plugins/HubSystem/" + file), text);
	}

	@Test
	void startWritesTheDefaultsAndStopDisables() throws Exception {
		String out = proxy();
		assertTrue(out.contains("[HubSystem] Plugin aktiviert"), out);
		// onDisable runs after the input loop, so its line is the last output; the two spaces
		// inside are part of the expected text.
		assertTrue(out.endsWith("[HubSystem]  Plugin deaktiviert\n"), out);
		assertTrue(data("config.yml").contains("Prefix: '§8[§6HubSystem§8] '"));
		assertTrue(data("config.yml").contains("Global: true"));
		assertTrue(data("lobbys.yml").contains("- Lobby-1\n  - Lobby-2"));
	}

	@Test
	void kickWithoutReasonGoesToLobby() throws Exception {
		String out = proxy("join Steve", "kick Steve", "kick Steve Du bist gebannt");
		assertTrue(out.contains("[Steve] §cDu wirst zur Lobby verbunden...\nSteve is on Lobby-"), out);
		// Two pieces means the text appears exactly once: the kick with a reason disconnects
		// instead of redirecting.
		assertEquals(2, out.split("Lobby verbunden").length, out);
		assertTrue(out.contains("Steve disconnected: Du bist gebannt\n") && !out.contains("disconnected: \n"), out);
	}

	@Test
	void globalBroadcastsUnderTheGlobalPrefix() throws Exception {
		String out = proxy("join Steve", "join Alex global.send", "global &aHallo Welt", "chat Steve /global x", "global");
		assertTrue(out.contains("[Steve] §8[§6Global§8] §aHallo Welt \n[Alex] §8[§6Global§8] §aHallo Welt \n[CONSOLE] §8[§6HubSystem§8] §eDeine"), out);
		// Four pieces means three matches: the two broadcast lines and the console's Deine
		// message. Steve has no global.send, so his /global printed nothing.
		assertEquals(4, out.split("Global§8|Deine").length, out);
		// Renaming the global prefix in config.yml shows that the second run takes the prefix from
		// the file.
		save("config.yml", data("config.yml").replace("6Global", "6Alle"));
		assertTrue(proxy("join Alex global.send", "chat Alex /global x").contains("[Alex] §8[§6Alle§8] x "));
	}

	@Test
	void laterStartReadsTheSettings() throws Exception {
		proxy();
		// Every true in config.yml becomes false, Global included. The Motd becomes
		// &aNeu//newline\&bZeile, which the ping output shows as two colour-coded lines.
		save("config.yml", data("config.yml").replace("true", "false").replace("Motd: '§8[§6HubSystem§8] '", "Motd: '&aNeu//newline\\&bZeile'"));
		save("lobbys.yml", "HubSystem:\n  Lobbys:\n  - Lobby-3\n");
		// With those switches off, both console commands go unhandled, and the join lands on
		// Lobby-3, the only lobby listed.
		String out = proxy("wartung", "global x", "join Steve", "ping");
		assertTrue(out.contains("Command not found: wartung\nCommand not found: global x\nSteve is on Lobby-3\ndescription: §f§aNeu\n§bZeile\n"), out);
	}

	@Test
	void hubSendsAPlayerOnAnotherServerToALobby() throws Exception {
		String out = proxy("join Steve", "chat Steve /hub", "chat Steve /l", "chat Steve /leave", "chat Steve /lobby", "hub", "switch Steve Survival", "chat Steve /hub");
		// Five pieces means four refusals, one for each alias tried while Steve is already on a
		// lobby.
		assertEquals(5, out.split("\\[Steve\\] §cDu bist schon auf der lobby\n").length, out);
		// Three matches: the join, the switch and the final /hub. So the console's hub line
		// printed neither a message nor Command not found.
		assertEquals(4, out.split("is on|CONSOLE|not found").length, out);
		assertTrue(out.contains("Steve is on Survival\n[Steve] §cDu wirst zur Lobby verbunden...\nSteve is on Lobby-"), out);
	}

	@Test
	void wartungToggles() throws Exception {
		// Alex lacks wartung.use and Bob has it. The console toggles maintenance on and then off,
		// and Bob turns it on again before the last ping.
		String out = proxy("join Alex", "chat Alex /wartung", "ping", "wartung", "wartung", "join Bob wartung.use", "chat Bob /wartung", "ping");
		assertTrue(out.contains("version: BungeeCord 1.21 767\nfavicon: false\n[CONSOLE] §8[§6HubSystem§8] §eDu hast den §cWartungsmodus §aaktiviert!\n"
				+ "[CONSOLE] §8[§6HubSystem§8] §eDu hast den §cWartungsmodus deaktiviert!\n"), out);
		assertTrue(out.contains("[Bob] §8[§6HubSystem§8] §eDu hast den §cWartungsmodus §aaktiviert!\ndescription: §f§8[§6HubSystem§8] \nversion: §cWartungsarbeiten 2\n"), out);
		// Alex's /wartung produced no message at all.
		assertFalse(out.contains("[Alex]"), out);
	}

	@Test
	void maintenanceRefusesAJoin() throws Exception {
		// Only the player holding wartung.join gets past maintenance.
		String out = proxy("wartung", "join Bob", "join Alex wartung.join");
		assertTrue(out.contains("Bob disconnected: §8[§6HubSystem§8] \n§cDer Wartungsmodus ist §aaktiviert!\n§cDu kannst nicht joinen!\nAlex is on Lobby-"), out);
	}

	@Test
	void pingShowsTheWartungsmotdAndTheIcon() throws Exception {
		proxy();
		// The first run has created the data folder. A blank 64×64 PNG placed there is enough to
		// make favicon true in both pings.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("plugins/HubSystem/server-icon.png").toFile());
		save("config.yml", data("config.yml").replace("Wartungsmotd: '§8[§6HubSystem§8] '", "Wartungsmotd: '&cWartung'"));
		String out = proxy("ping", "wartung", "ping");
		assertTrue(out.contains("description: §f§8[§6HubSystem§8] \nversion: BungeeCord 1.21 767\nfavicon: true\n"), out);
		assertTrue(out.contains("description: §f§cWartung\nversion: §cWartungsarbeiten 2\nfavicon: true\n"), out);
	}
}
