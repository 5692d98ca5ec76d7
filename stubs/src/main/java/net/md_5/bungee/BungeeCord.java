/*
 * Nothing here opens a socket or reads a proxy config file; every server, player and ping comes
 * from the lines on standard input.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * A stand-in for the BungeeCord proxy program, which Maven Central does not serve. It loads the jars
 * in ./plugins through the API's PluginManager, as the proxy does, and then plays players, backend
 * servers and pinging clients from console lines instead of network connections:
 * join NAME [PERMISSION...], chat NAME /COMMAND [ARGS...], switch NAME SERVER, kick NAME [REASON...],
 * ping, end, and any other line as a console command. The arguments are the names of the backend
 * servers; a joining player is sent to the first one. Members that nothing calls throw
 * UnsupportedOperationException.
 */
public class BungeeCord extends ProxyServer {

	private final Logger logger = Logger.getLogger("BungeeCord");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final CommandSender console = fake(CommandSender.class, new Sender("CONSOLE", null));

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		BungeeCord bungee = new BungeeCord();
		ProxyServer.setInstance(bungee);
		bungee.run(args);
	}

	private void run(String[] args) throws Exception {
		for (String name : args) {
			// Each backend ServerInfo answers its name to whatever method is called, unlike the
			// real ServerInfo.
			servers.put(name, fake(ServerInfo.class, (p, m, a) -> name));
		}
		getPluginsFolder().mkdirs();
		pluginManager.detectPlugins(getPluginsFolder());
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("end");) {
			String[] w = line.split(" ");
			ProxiedPlayer player = w.length > 1 ? players.get(w[1]) : null;
			String rest = String.join(" ", Arrays.copyOfRange(w, Math.min(2, w.length), w.length));
			boolean handled = true;
			switch (w[0]) {
			case "join":
				player = fake(ProxiedPlayer.class, new Sender(w[1], List.of(w).subList(2, w.length)));
				players.put(w[1], player);
				player.connect(servers.values().iterator().next());
				if (player.getServer() == null) {
					players.remove(w[1]);
				}
				break;
			case "chat":
				handled = pluginManager.dispatchCommand(player, rest.substring(1));
				break;
			case "switch":
				player.connect(servers.get(w[2]));
				break;
			case "kick":
				ServerKickEvent kick = pluginManager.callEvent(new ServerKickEvent(player, player.getServer().getInfo(), rest.isEmpty() ? null : TextComponent.fromLegacy(rest), null, ServerKickEvent.State.CONNECTED));
				if (kick.isCancelled() && kick.getCancelServer() != null) {
					player.connect(kick.getCancelServer());
				} else {
					player.disconnect(rest);
				}
				break;
			case "ping":
				// The response is fixed here: BungeeCord 1.21, protocol 767, one maximum player
				// and a plain description. The real proxy takes these from its listener settings
				// and the client.
				ServerPing ping = new ServerPing(new ServerPing.Protocol("BungeeCord 1.21", 767), new ServerPing.Players(1, players.size(), null), new TextComponent("Another Bungee server"), null);
				pluginManager.callEvent(new ProxyPingEvent(null, ping, (e, error) -> {
					ServerPing r = e.getResponse();
					System.out.println("description: " + BaseComponent.toLegacyText(r.getDescriptionComponent()));
					System.out.println("version: " + r.getVersion().getName() + " " + r.getVersion().getProtocol());
					System.out.println("favicon: " + (r.getFaviconObject() != null));
				}));
				break;
			default:
				handled = pluginManager.dispatchCommand(console, line);
			}
			if (!handled) {
				System.out.println("Command not found: " + line);
			}
		}
		for (Plugin plugin : pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answers);
	}

	/**
	 * The console or a player: prints what it is sent, and has the given permissions (the console
	 * every one).
	 */
	private class Sender implements InvocationHandler {

		private final String name;
		private final List<String> permissions;
		private ServerInfo server;

		private Sender(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		@Override
		public Object invoke(Object self, Method m, Object[] a) {
			switch (m.getName()) {
			case "getName":
			case "toString":
				return name;
			case "hasPermission":
				return permissions == null || permissions.contains(a[0]);
			case "sendMessage":
				System.out.println("[" + name + "] " + a[0]);
				return null;
			case "getServer":
				// This Server answers its ServerInfo to any method, unlike the real Server.
				return server == null ? null : fake(Server.class, (p, getInfo, none) -> server);
			case "connect":
				ServerConnectEvent e = pluginManager.callEvent(new ServerConnectEvent((ProxiedPlayer) self, (ServerInfo) a[0], ServerConnectEvent.Reason.PLUGIN, null));
				if (!e.isCancelled()) {
					server = e.getTarget();
					System.out.println(name + " is on " + server.getName());
				}
				return null;
			case "disconnect":
				System.out.println(name + " disconnected: " + a[0]);
				players.remove(name);
				return null;
			default:
				throw new UnsupportedOperationException(m.getName());
			}
		}
	}

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return servers.get(name);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty here, while the real proxy returns the disabled commands from its config.
		return List.of();
	}

	@Override
	public ProxyConfig getConfig() {
		// Every method of this config answers false, so isLogCommands is false; the real proxy
		// returns its loaded settings.
		return fake(ProxyConfig.class, (p, isLogCommands, none) -> false);
	}

	private static <T> T no() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Throws here, while the real proxy returns its own name.
	 */
	public String getName() { return no(); }
	public String getVersion() { return no(); }
	public String getTranslation(String name, Object... args) { return no(); }
	public ProxiedPlayer getPlayer(String name) { return no(); }
	public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
	public Map<String, ServerInfo> getServers() { return no(); }
	public ConfigurationAdapter getConfigurationAdapter() { return no(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
	public ReconnectHandler getReconnectHandler() { return no(); }
	public void setReconnectHandler(ReconnectHandler handler) { no(); }
	public void stop() { no(); }
	public void stop(String reason) { no(); }
	public void registerChannel(String channel) { no(); }
	public void unregisterChannel(String channel) { no(); }
	public Collection<String> getChannels() { return no(); }
	public String getGameVersion() { return no(); }
	public int getProtocolVersion() { return no(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
	public TaskScheduler getScheduler() { return no(); }
	/**
	 * Throws here instead of counting the connected players.
	 */
	public int getOnlineCount() { return no(); }
	public void broadcast(String message) { no(); }
	public void broadcast(BaseComponent... message) { no(); }
	public void broadcast(BaseComponent message) { no(); }
	public Collection<ProxiedPlayer> matchPlayer(String match) { return no(); }
	public Title createTitle() { return no(); }
	public Unsafe unsafe() { return no(); }
}
