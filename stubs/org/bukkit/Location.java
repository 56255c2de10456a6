// Stand-in for the Bukkit API (not the real one): where a player stands; the stand-in has no world.
package org.bukkit;

public class Location {}
