/*
 * When a backend kicks a player and gives no reason, this cancels the kick and sends the player to
 * a random entry of Resources.lobbyserver. Kicks that carry a reason go through unchanged.
 */
package me.dorlatro.hubsystem.listener;

import me.dorlatro.hubsystem.main.Resources;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.event.ServerKickEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerKick implements Listener {

	@EventHandler
	public void onServerKick(ServerKickEvent e) {
		if (e.getReason() == null) {
			int random = (int)(Math.random() * Resources.lobbyserver.size());
			e.getPlayer().sendMessage("§cDu wirst zur Lobby verbunden...");
			e.setCancelled(true);
			e.setCancelServer(ProxyServer.getInstance().getServerInfo(Resources.lobbyserver.get(random)));
			return;
		}
	}
}
