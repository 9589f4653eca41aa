/*
 * Holds the function, type and four ID bytes of one device; equals compares all six fields and
 * hashCode mixes the same six, so equal devices hash alike in hash-based collections.
 */
package at.telratix.embsys.aat.PriscillaCore.telegram;

import java.util.Objects;

public class Device {
    public int func;
    public int type;
    public int id0;
    public int id1;
    public int id2;
    public int id3;

    @Override
    public boolean equals(Object obj){
        // The cast assumes obj is a Device; any other type throws ClassCastException.
        if(this.func != ((Device) (obj)).func)return false;
        if(this.type != ((Device) (obj)).type)return false;
        if(this.id0 != ((Device) (obj)).id0)return false;
        if(this.id1 != ((Device) (obj)).id1)return false;
        if(this.id2 != ((Device) (obj)).id2)return false;
        if(this.id3 != ((Device) (obj)).id3)return false;
        return true;
    }

    @Override
    public int hashCode(){
        return Objects.hash(func, type, id0, id1, id2, id3);
    }
}
