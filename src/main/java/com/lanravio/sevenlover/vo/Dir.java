/*
 * Plain data holder that adds a name, a recent flag and a length to the PhotoBase fields.
 */
package com.lanravio.sevenlover.vo;

public class Dir extends PhotoBase{
		public String name;
		public boolean isRecent;
		public int length;	
}
