/*
 * Keeps process-wide static state: a current and previous id at two levels, an enabled flag and an
 * x/y offset. The outer setCurrentId routes each id by its low 16 bits. Block ids go to the outer
 * pair and reset the inner pair; other ids go to the pair in ResourceIds. Every getter just
 * returns the stored value, so callers see whatever the last setter call left.
 */
package com.studio.collageeditor;

public class ViewState {
  
  /**
   * All five block constants have zero low 16 bits, so setCurrentId stores them in the outer
   * current/previous pair.
   */
  public static final int ID_BLOCK_1E000000 = 0x1E000000;
  public static final int ID_BLOCK_1E110000 = 0x1E110000;
  public static final int ID_BLOCK_2B000000 = 0x2B000000;
  public static final int ID_BLOCK_2C000000 = 0x2C000000;
  public static final int ID_BLOCK_2E000000 = 0x2E000000;
  
  
  /**
   * Holds the id constants and a second current/previous pair for ids whose low 16 bits are
   * non-zero.
   */
  public static class ResourceIds {
    
    public static final int ID_00000001 = 0x00000001;
    
    /**
     * Constants ending in 0000, such as this one, take the block branch when passed to the outer
     * setCurrentId, while the others go to this class's pair.
     */
    public static final int ID_1E200000 = 0x1E200000;
    public static final int ID_1E200001 = 0x1E200001;
    public static final int ID_1E200002 = 0x1E200002;
    public static final int ID_1E200003 = 0x1E200003;
    public static final int ID_1E200004 = 0x1E200004;
    public static final int ID_1E200005 = 0x1E200005;
    public static final int ID_1E200006 = 0x1E200006;
    public static final int ID_1E200007 = 0x1E200007;
    public static final int ID_1E200008 = 0x1E200008;
    public static final int ID_1E200009 = 0x1E200009;
    public static final int ID_1E20000A = 0x1E20000A;
    public static final int ID_1E20000B = 0x1E20000B;
    public static final int ID_1E20000C = 0x1E20000C;
    public static final int ID_1E20000D = 0x1E20000D;
    public static final int ID_1E20000E = 0x1E20000E;
    public static final int ID_1E200100 = 0x1E200100;
    public static final int ID_1E200101 = 0x1E200101;
    public static final int ID_1E200102 = 0x1E200102;
    public static final int ID_1E200103 = 0x1E200103;
    
    public static final int ID_1E300000 = 0x1E300000;
    public static final int ID_1E300001 = 0x1E300001;
    public static final int ID_1E300002 = 0x1E300002;
    public static final int ID_1E300003 = 0x1E300003;
    public static final int ID_1E300004 = 0x1E300004;
    public static final int ID_1E300005 = 0x1E300005;
    public static final int ID_1E300006 = 0x1E300006;
    
    public static final int ID_1E400000 = 0x1E400000;
    public static final int ID_1E400001 = 0x1E400001;
    public static final int ID_1E400002 = 0x1E400002;
    public static final int ID_1E400003 = 0x1E400003;
    public static final int ID_1E400004 = 0x1E400004;
    public static final int ID_1E400005 = 0x1E400005;
    public static final int ID_1E400006 = 0x1E400006;
    public static final int ID_1E400007 = 0x1E400007;
    public static final int ID_1E400008 = 0x1E400008;
    public static final int ID_1E400009 = 0x1E400009;
    public static final int ID_1E40000A = 0x1E40000A;
    public static final int ID_1E40000B = 0x1E40000B;
    public static final int ID_1E40000C = 0x1E40000C;
    public static final int ID_1E40000D = 0x1E40000D;
    public static final int ID_1E40000E = 0x1E40000E;
    public static final int ID_1E40000F = 0x1E40000F;
    public static final int ID_1E400010 = 0x1E400010;
    public static final int ID_1E400011 = 0x1E400011;
    public static final int ID_1E400012 = 0x1E400012;
    public static final int ID_1E400013 = 0x1E400013;
    public static final int ID_1E400014 = 0x1E400014;
    public static final int ID_1E400015 = 0x1E400015;
    public static final int ID_1E400016 = 0x1E400016;
    public static final int ID_1E400017 = 0x1E400017;
    public static final int ID_1E400018 = 0x1E400018;
    public static final int ID_1E400019 = 0x1E400019;
    public static final int ID_1E40001A = 0x1E40001A;
    public static final int ID_1E40001B = 0x1E40001B;
    public static final int ID_1E40001C = 0x1E40001C;
    public static final int ID_1E40001D = 0x1E40001D;
    
    public static final int ID_1E500000 = 0x1E500000;
    public static final int ID_1E500001 = 0x1E500001;
    
    public static final int ID_1E600000 = 0x1E600000;
    public static final int ID_1E600001 = 0x1E600001;
    public static final int ID_1E600002 = 0x1E600002;
    public static final int ID_1E600003 = 0x1E600003;
    public static final int ID_1E600004 = 0x1E600004;
    public static final int ID_1E600005 = 0x1E600005;
    public static final int ID_1E600006 = 0x1E600006;
    public static final int ID_1E600007 = 0x1E600007;
    public static final int ID_1E600008 = 0x1E600008;
    public static final int ID_1E600009 = 0x1E600009;
    public static final int ID_1E600010 = 0x1E600010;
    public static final int ID_1E600011 = 0x1E600011;
    public static final int ID_1E600012 = 0x1E600012;
    public static final int ID_1E600013 = 0x1E600013;
    public static final int ID_1E600014 = 0x1E600014;
    public static final int ID_1E600015 = 0x1E600015;
    public static final int ID_1E600016 = 0x1E600016;
    public static final int ID_1E600017 = 0x1E600017;
    public static final int ID_1E600018 = 0x1E600018;
    public static final int ID_1E600019 = 0x1E600019;
    public static final int ID_1E600020 = 0x1E600020;
    public static final int ID_1E600021 = 0x1E600021;
    public static final int ID_1E600022 = 0x1E600022;
    public static final int ID_1E600023 = 0x1E600023;
    public static final int ID_1E600024 = 0x1E600024;
    public static final int ID_1E600025 = 0x1E600025;
    
    public static final int ID_1E700000 = 0x1E700000;
    public static final int ID_1E700001 = 0x1E700001;
    
    public static final int ID_1E800000 = 0x1E800000;
    
    // current resids
    private static int currentId;
    /**
     * Both start at 0 and change only through setCurrentId in this class, including the reset to 0
     * from the outer setCurrentId.
     */
    private static int previousId;
    
    public static boolean isValid (int resId) {
      return true;
    }
    
    public static int getCurrentId () {
      return currentId;
    }
    
    public static int getPreviousId () {
      return previousId;
    }
    
    /**
     * Shifts the current id into previous before storing the new one, so previous always holds the
     * value from the call before.
     */
    public static void setCurrentId (int id) {
      previousId = currentId;
      currentId = id;
    }
    
  }
  
  private static int currentId;
  private static int previousId;
  /**
   * Starts true and is shared by all callers in the process; enable and disable overwrite it
   * without counting calls, so one enable undoes any number of disables.
   */
  private static boolean enabled = true;
  private static int offsetX = 0;
  private static int offsetY = 0;
  
  // ids with a non-zero low half are tracked by ResourceIds; block ids reset it
  public static void setCurrentId (int id) {
    // Example: 0x1E400003 has low half 0x0003, so only ResourceIds changes and the outer pair
    // keeps its values.
    if ((id & 0xFFFF) != 0) {
      ResourceIds.setCurrentId(id);
    } else  {
      // Example: after 0x1E400003, passing 0x1E000000 moves the outer current to previous and
      // stores 0x1E000000, leaving ResourceIds with previous 0x1E400003 and current 0.
      previousId = currentId;
      currentId = id;
      ResourceIds.setCurrentId(0);
    }
  }
  
  public static int getCurrentId () {
    return currentId;
  }
  
  public static int getPreviousId () {
    return previousId;
  }
  
  public static void enable () {
    enabled = true;
  }
  
  public static void disable () {
    enabled = false;
  }
  
  public static boolean isEnabled () {
    return enabled;
  }
  
  public static int getOffsetX () {
    return offsetX;
  }
  
  public static int getOffsetY () {
    return offsetY;
  }
  
  /**
   * Replaces both offsets in one call; there is no setter for one axis alone.
   */
  public static void setOffset (int newOffsetX, int newOffsetY) {
    offsetY = newOffsetY;
    offsetX = newOffsetX;
  }
  
}
