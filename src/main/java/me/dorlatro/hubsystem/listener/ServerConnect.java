package me.dorlatro.hubsystem.listener;

import me.dorlatro.hubsystem.main.Main;
import me.dorlatro.hubsystem.main.Resources;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerConnect implements Listener {

	@EventHandler
	public void onServerConnect(ServerConnectEvent e) {
		// Players without wartung.join are cancelled and disconnected while wartung is on.
		if(Main.wartung && !e.getPlayer().hasPermission("wartung.join")) {
			e.setCancelled(true);
			e.getPlayer().disconnect(ChatColor.translateAlternateColorCodes('&', Main.wartungjoin).replace("//newline\\", "\n"));
			return;
		}
		// A player who joins the proxy, and so is on no server yet, is redirected to a random lobby
		// entry. A switch between servers keeps its target.
		if (e.getPlayer().getServer() == null) {
			int random = (int) (Math.random()*Resources.lobbyserver.size());
			e.setTarget(ProxyServer.getInstance().getServerInfo(Resources.lobbyserver.get(random)));
		}
	}
}
