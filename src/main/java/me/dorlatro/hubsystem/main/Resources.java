/*
 * Shared lobby server names, filled from lobbys.yml by Main at startup.
 */
package me.dorlatro.hubsystem.main;

import java.util.ArrayList;

public class Resources {
	
	public static ArrayList<String> lobbyserver = new ArrayList<>();

}
