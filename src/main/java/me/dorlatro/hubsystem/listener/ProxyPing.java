/*
 * Builds the server-list ping reply from the settings in Main. It colours the MOTD, turns each
 * //newline\ marker into a line break and, in maintenance mode, uses the maintenance text and puts
 * a red label in the version field.
 */
package me.dorlatro.hubsystem.listener;

import me.dorlatro.hubsystem.main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPing implements Listener {

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onServerListPing(ProxyPingEvent e) {
		ServerPing ping = e.getResponse();
		if (!Main.wartung) {
			String motd = ChatColor.translateAlternateColorCodes('&', Main.motd);
			motd = motd.replace("//newline\\", "\n");
			ping.setDescription(motd);
		} else {
			String motd = ChatColor.translateAlternateColorCodes('&', Main.wartungmotd);
			motd = motd.replace("//newline\\", "\n");
			ping.setDescription(motd);
			ping.setVersion(new ServerPing.Protocol("§cWartungsarbeiten", 2));
		}
		// Without a loaded server-icon.png, the favicon already in the response is left as it is.
		if (Main.icon != null) {
			ping.setFavicon(Main.icon);
		}
		e.setResponse(ping);
	}
}
