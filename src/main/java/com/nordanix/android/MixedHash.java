/*
 * A string-keyed map whose values can be an int, a String, a nested MixedHash or a Vector, each
 * wrapped in a MixedHashContents holder with a single slot filled. Every put builds a fresh holder
 * and replaces the whole entry, so a key holds one type at a time. Each getter reads only its own
 * slot, and each is* method tests whether that slot is filled.
 */
package com.nordanix.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// This hash can contain mixed value types and push it around
//
public class MixedHash
{
  
  // to handle actual hash
  private Hashtable m_trueHash = null;
  
  public MixedHash()
  {
    m_trueHash = new Hashtable();
  }

  public int getInt(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    // A missing key and a key holding another type both give BOGUS_INT; for example, after
    // putString("a", "x"), getInt("a") returns BOGUS_INT.
    if(mhc == null) return BOGUS_INT;
    return mhc.m_int;
  }

  public Vector getKeysAsStringVector()
  {
    // Builds a new Vector, so changing it leaves the hash unchanged; the order is Hashtable's
    // enumeration order, not insertion order.
    Vector retval = new Vector();
    Enumeration keys = m_trueHash.keys();
    while(keys.hasMoreElements())
    {
      retval.addElement(keys.nextElement());
    }
    return retval;
  }
  
  public MixedHash getMixedHash(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    if(mhc == null) return null;
    return mhc.m_hash;
  }

  public Vector getMixedHashVector(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    if(mhc == null) return null;
    return mhc.m_hashVector;
  }

  public String getString(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    if(mhc == null) return null;
    return mhc.m_string;
  }
  
  public boolean isInteger(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    // BOGUS_INT is Integer.MIN_VALUE, so after putInt(k, Integer.MIN_VALUE) this returns false.
    return (mhc != null && mhc.m_int != BOGUS_INT);
  }

  public boolean isMixedHash(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    return (mhc != null && mhc.m_hash != null);
  }
  
  public boolean isString(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    return (mhc != null && mhc.m_string != null);
  }

  public boolean isVector(String key)
  {
    MixedHashContents mhc = (MixedHashContents) m_trueHash.get(key);
    return (mhc != null && mhc.m_hashVector != null);
  }

  public void putInt(String key, int val)
  {
    MixedHashContents mhc = new MixedHashContents();
    mhc.m_int = val;
    m_trueHash.put(key, mhc);
  }
  
  public void putMixedHash(String key, MixedHash val)
  {
    MixedHashContents mhc = new MixedHashContents();
    mhc.m_hash = val;
    m_trueHash.put(key, mhc);
  }
  
  public void putMixedHashVector(String key, Vector val)
  {
    MixedHashContents mhc = new MixedHashContents();
    mhc.m_hashVector = val;
    m_trueHash.put(key, mhc);
  }

  public void putString(String key, String val)
  {
    MixedHashContents mhc = new MixedHashContents();
    // Hashtable rejects a null key with NullPointerException; a null val is accepted, but isString
    // then reports false.
    mhc.m_string = val;
    m_trueHash.put(key, mhc);
  }
  
  // public static final functions and attrs
  public static final int BOGUS_INT = 0x80000000;

  /**
   * Unset slots keep their defaults (null, or BOGUS_INT for the int), and the is* checks rely on
   * those defaults.
   */
  static class MixedHashContents
  {

    // a nested hash can be a container element
    MixedHash m_hash = null;

    // or a Vector
    Vector m_hashVector = null;

    // or an integer (BOGUS_INT when unset)
    int m_int = MixedHash.BOGUS_INT;

    // or a String
    String m_string = null;

  }

}
