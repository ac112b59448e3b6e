/*
 * Holds one required list of NormalConfig entries and converts it to and from a tagged-field
 * binary Protocol. write emits field 1 as a list header, each element in turn and a 0 stop byte;
 * read consumes field headers until that stop byte, keeps field 1 when it is typed as a list,
 * skips all others, and fails if no list was read. equals and toString depend only on the list.
 */
package app.dispatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

public final class XmPushActionNormalConfig implements StructBase, Serializable, Cloneable
{
public ArrayList normalConfigs;
public static final TFieldHeader FIELD_NORMAL_CONFIGS = new TFieldHeader((byte)15, (short)1);

@Override
public final void write(Protocol oprot) throws SerializationException
{
// A null list is refused before any byte is written, so a failed write leaves nothing partial in
// the protocol.
if (this.normalConfigs == null) {
 throw new SerializationException("Required field 'normalConfigs' was not present! Struct: " + this.toString());
}
if (this.normalConfigs != null)
{
  oprot.writeFieldBegin(FIELD_NORMAL_CONFIGS);
  oprot.writeByte((byte)12);
  oprot.writeInt(this.normalConfigs.size());
  Iterator _iter23 = this.normalConfigs.iterator();
  NormalConfig x1;
  while (_iter23.hasNext()) {
    x1=(NormalConfig)_iter23.next();
  
    x1.write(oprot);
}
}
oprot.writeByte((byte) 0);
}

@Override
public final boolean equals(Object that)
{
if (that == null)
{
  return false;
}
if (that instanceof XmPushActionNormalConfig)
{
XmPushActionNormalConfig that2 = (XmPushActionNormalConfig) that;
boolean this_present_normalConfigs = true && (this.normalConfigs != null);
boolean that_present_normalConfigs = true && (that2.normalConfigs != null);
if (!(this_present_normalConfigs || that_present_normalConfigs))
{
  return true;
}
if (!(this_present_normalConfigs && that_present_normalConfigs))
{
  return false;
}
if (!this.normalConfigs.equals(that2.normalConfigs))
{
  return false;
}
return true;
}
return false;
}

@Override
public final int compareTo(Object _that) {
    XmPushActionNormalConfig oth;
    int lastComparison;
    oth = (XmPushActionNormalConfig) _that;
    if (!getClass().equals(oth.getClass()))
  {
        return getClass().getName().compareTo(oth.getClass().getName());
    } 
    // Boolean false sorts before true, so an instance without a list orders before one with a
    // list; with both present, the lists decide.
    lastComparison = Boolean.valueOf(this.normalConfigs != null).compareTo(Boolean.valueOf(oth.normalConfigs != null));
    if (lastComparison != 0)
    {
        return lastComparison;
    }
    if (this.normalConfigs != null)
    {
      lastComparison = ProtocolUtils.compareLists(this.normalConfigs, oth.normalConfigs);
        if (lastComparison != 0)
        return lastComparison;
    }
    return 0;
}

@Override
public final int hashCode()
{
// A constant hash stays consistent with equals but places every instance in the same hash bucket.
return 0;
}

@Override
public final void read(Protocol iprot) throws DeserializationException
{
         TFieldHeader header;
    SerializationException typeIdException;
			while (true) {
				header = iprot.readFieldBegin();
				byte typeId = header.type;
				
				if (typeId != 0) {
					
					if (header.id == 1) {
						if (typeId == 15) {
						// An empty list is accepted and satisfies the required-field check; a
						// repeated field 1 replaces the list read earlier.
						int size = iprot.readListBegin().size;
						if (size < 0) {
							throw new SerializationException("Negative list size: " + size);
						}

						this.normalConfigs = new ArrayList();
						for (int i = 0; i < size; i++) {
							NormalConfig normalConfig = new NormalConfig();
							normalConfig.bits=new BitSet(1);
							normalConfig.read(iprot);
							this.normalConfigs.add(normalConfig);
                        }

					} else {

						SkipUtils.skip(iprot, typeId);
					}
				} else {
					SkipUtils.skip(iprot, typeId);
				}
			} else {
			     // The stop header ends the loop; a missing list then fails with the toString
			     // form, e.g. XmPushActionNormalConfig(normalConfigs:null).
			     if (this.normalConfigs == null) {
                    typeIdException = new SerializationException("Required field 'normalConfigs' was not present! Struct: " + this.toString());
			    throw typeIdException;
                    }
                return;
                }
		}
		      
    }

@Override
public final String toString()
{
StringBuilder sb = new StringBuilder("XmPushActionNormalConfig");
sb.append("(normalConfigs:");
if (this.normalConfigs == null)
{
  sb.append("null");
}
else
{
  sb.append(this.normalConfigs);
}
sb.append(")");
return sb.toString();
}
}
