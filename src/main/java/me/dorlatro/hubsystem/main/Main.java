/*
 * Entry point of the proxy plugin, holding the shared settings as static fields that the listeners
 * and commands read each time they run. On enable it first loads config.yml, the optional
 * server-icon.png and lobbys.yml from the data folder, writing defaults for any file that is
 * missing. Only after that does it register the commands and listeners, so the Global and Wartung
 * switches from the file decide which commands exist. The maintenance flag wartung starts false on
 * each enable. The Wartung command toggles it, and ServerConnect and ProxyPing read it.
 */
package me.dorlatro.hubsystem.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.obraria.hubsystem.commands.Global;
import me.obraria.hubsystem.commands.Hub;
import me.obraria.hubsystem.commands.Wartung;
import me.dorlatro.hubsystem.listener.ProxyPing;
import me.dorlatro.hubsystem.listener.ServerConnect;
import me.dorlatro.hubsystem.listener.ServerKick;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
	
	public static String prefix = ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "HubSystem" + ChatColor.DARK_GRAY + "] ";
	public static String globalprefix = ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "Global" + ChatColor.DARK_GRAY + "] ";
	/**
	 * On a first start setupConfig writes these same values to config.yml without reading them
	 * back, so the fields keep these defaults until the next enable.
	 */
	public static String motd = prefix ;
	public static String wartungmotd = motd;
	/**
	 * The //newline\ marker, which ends in a literal backslash, is replaced by a line break
	 * wherever the text is shown.
	 */
	public static String wartungjoin = prefix + "//newline\\" + "§cDer Wartungsmodus ist §aaktiviert!" + "//newline\\" + "§cDu kannst nicht joinen!";
	public static Favicon icon;
	
	/**
	 * Read from config.yml before registration; a false value leaves the matching command
	 * unregistered.
	 */
	public static boolean globalcommand = true, wartungcommand = true;
	public static boolean wartung = false;

	public void onEnable() {
		System.out.println("[HubSystem] Plugin aktiviert");
		// Settings must load first, because the command flags set here decide which commands get
		// registered below.
		setupConfig();
		
		registerCommandsandListener();
	}

	public void onDisable() {
		System.out.println("[HubSystem]  Plugin deaktiviert");
	}
	
	private void registerCommandsandListener() {
		PluginManager pm = ProxyServer.getInstance().getPluginManager();
		// The four names share the same Hub behaviour, and each is registered as a separate
		// command.
		pm.registerCommand(this, new Hub("Hub"));
		pm.registerCommand(this, new Hub("l"));
		pm.registerCommand(this, new Hub("leave"));
		pm.registerCommand(this, new Hub("lobby"));
		if(wartungcommand) {
			pm.registerCommand(this, new Wartung());
		}
		if(globalcommand) {
			pm.registerCommand(this, new Global());
		}
		pm.registerListener(this, new ServerConnect());
		pm.registerListener(this, new ServerKick());
		pm.registerListener(this, new ProxyPing());
	}
	
	private void setupConfig() {
		getDataFolder().mkdirs();
		File config = new File(getDataFolder() + "/" + "config" + ".yml");
		// A missing file is created and filled with the current field values, and the fields
		// themselves are not changed.
		if (!config.exists()) {
			try {
				config.createNewFile();
				
				Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);

				cfg.set("HubSystem.Prefix", prefix);
				cfg.set("HubSystem.GlobalCommandPrefix", globalprefix);
				cfg.set("HubSystem.Motd", prefix);
				cfg.set("HubSystem.Wartungsmotd", prefix);
				cfg.set("HubSystem.Wartungsjoinmessage", prefix + "//newline\\" + "§cDer Wartungsmodus ist §aaktiviert!" + "//newline\\" + "§cDu kannst nicht joinen!");
				cfg.set("HubSystem.Commands.Global", true);
				cfg.set("HubSystem.Commands.Wartung", true);
				
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, config);
			} catch (IOException e) {
				BungeeCord.getInstance().getConsole().sendMessage(prefix + ChatColor.RED + "Fehler beim laden der " + ChatColor.YELLOW + "config.yml" + ChatColor.RED + "!");
				e.printStackTrace();
			}
		} else {
			// An existing file replaces all seven setting fields with its values.
			try {
				Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(config);
				
				prefix = cfg.getString("HubSystem.Prefix");
				globalprefix = cfg.getString("HubSystem.GlobalCommandPrefix");
				motd = cfg.getString("HubSystem.Motd");
				wartungmotd = cfg.getString("HubSystem.Wartungsmotd");
				wartungjoin = cfg.getString("HubSystem.Wartungsjoinmessage");
				globalcommand = cfg.getBoolean("HubSystem.Commands.Global");
				wartungcommand = cfg.getBoolean("HubSystem.Commands.Wartung");
				
			} catch (IOException e) {
				BungeeCord.getInstance().getConsole().sendMessage(prefix + ChatColor.RED + "Fehler beim laden der " + ChatColor.YELLOW + "config.yml" + ChatColor.RED + "!");
				e.printStackTrace();
			}
		}
		// The icon is optional. If the file is absent or fails to load, icon stays null and
		// ProxyPing leaves the favicon untouched.
		File iconfile = new File(getDataFolder(), "server-icon.png");
		if (iconfile.exists()) {
            try {
                icon = Favicon.create(ImageIO.read(iconfile));
            } catch (IOException e) {
            	BungeeCord.getInstance().getConsole().sendMessage(prefix + ChatColor.RED + "Fehler beim laden des " + ChatColor.YELLOW + "Icon" + ChatColor.RED + "!");
            }
        }
		File file = new File(getDataFolder() + "/" + "lobbys" + ".yml");
		// A new lobbys.yml gets two default names, which are also added to Resources.lobbyserver
		// so that this first run already has lobbies to pick from.
		if (!file.exists()) {
			try {
				file.createNewFile();
				
				Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				
				ArrayList<String> lobbys = new ArrayList<>();
				lobbys.add("Lobby-1");
				lobbys.add("Lobby-2");
				
				cfg.set("HubSystem.Lobbys", lobbys);
				
				Resources.lobbyserver.addAll(lobbys);
				
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
			} catch (IOException e) {
				BungeeCord.getInstance().getConsole().sendMessage(prefix + ChatColor.RED + "Fehler beim laden der " + ChatColor.YELLOW + "Lobby.yml" + ChatColor.RED + "!");
				e.printStackTrace();
			}
		} else {
			try {
				Configuration cfg = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				
				// These names must match servers configured on the proxy, since ServerConnect,
				// ServerKick and Hub look them up with getServerInfo.
				List<String> lobbys = cfg.getStringList("HubSystem.Lobbys");
			
				Resources.lobbyserver.addAll(lobbys);
				
			} catch (IOException e) {
				BungeeCord.getInstance().getConsole().sendMessage(prefix + ChatColor.RED + "Fehler beim laden der " + ChatColor.YELLOW + "Lobby.yml" + ChatColor.RED + "!");
				e.printStackTrace();
			}
		}
	}
}
