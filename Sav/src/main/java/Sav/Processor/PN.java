/*
 * Holds shared constants and byte-encoding helpers. The bit masks are derived from BYTE and the
 * mark codes count down from ENTITY. Four static methods read and write four-byte addresses and
 * one- or two-byte sizes in a byte array, each returning the position just past what it handled.
 */
package Sav.Processor;

public class PN {

	static final String PN="Sav Processor";
	static final String VN0="4.2";
	public static final String VN="4.2";
	public static final String VD="01/05";
	static final String UN="Example-Org";

	static final int RN=282624;
	static final int BYTE=255;
	/**
	 * BYTE 255 gives MARK 63 and INDEX 31; TYPE is 32, and ADDRESS is 255^63=192, the top two bits
	 * of a byte.
	 */
	static final int MARK=BYTE>>>2; static final int INDEX=BYTE>>>3; static final int GRADE=5;
	static final int TYPE=1+INDEX; static final int ADDRESS=BYTE^MARK;
	static final int VECTOR=128; static final int SEQUENCE=VECTOR>>>1;

	/**
	 * The codes from ENTITY (62) downward all stay below MARK; RELATION and CONCEPTION share the
	 * value 59.
	 */
	public static final int ENTITY=MARK-1;
	public static final int CLASS=ENTITY-1; public static final int NAME=ENTITY-2;
	public static final int RELATION=ENTITY-3; public static final int CONCEPTION=ENTITY-3;
	public static final int PROPERTY=ENTITY-4;
	public static final int INSTANCE=PROPERTY-1; public static final int OBJECT=PROPERTY-2;
	public static final int UPPER_CONNECTION=ENTITY; public static final int LOWER_CONNECTION=OBJECT;
	public static final int OWN=SEQUENCE; public static final int RD=-1; public static final int RC=0; public static final int RE=1;

	public static final int IDENTITY=NAME-5;
	public static final int CODE=NAME-6; public static final int RUSSIAN_N=CODE-9; public static final int RUSSIAN_C=CODE-10;
	public static final int ARBITRARY4=CODE-11; public static final int ARBITRARY3=ARBITRARY4-1; public static final int ARBITRARY2=ARBITRARY4-2; public static final int ARBITRARY1=ARBITRARY4-3;
	public static final int NATURAL= ARBITRARY1-1;
	public static final int CAPITAL=NATURAL-1; public static final int ARITHMETICAL=CAPITAL-1; public static final int SIGN=ARITHMETICAL;
	public static final int DESIGNATION=ARITHMETICAL-1; public static final int NUMBER=DESIGNATION;
	public static final int STRING=DESIGNATION-1;
	public static final int SPECIFIC=STRING-1; public static final int INTERNAL=SPECIFIC-1; static final int POWER=INTERNAL-1;
	public static final int UPPER_NOTATION=INSTANCE; public static int LOWER_NOTATION=SPECIFIC;

	static final int dataBegin=32;
	static final int blockLength=8192;
	/**
	 * shiftAddress agrees with blockLength, since 1<<13 is 8192.
	 */
	static final int shiftAddress=13; static final int maxPartition=blockLength-2;
	static final int minPartition=4095;

	/**
	 * Evaluates to ten, the digit count of Integer.MAX_VALUE.
	 */
	static int MAX_NUMBER_LENGTH=Integer.toString(Integer.MAX_VALUE).length();
	public static final int MAX_NUMBER=Integer.MAX_VALUE;

//	RESOURCES

	public static long MEMORY_MINIMUM=400000;
	public static long OUT_EXTENSION=2000000;
	public static long IN_EXTENSION=OUT_EXTENSION>>>1;

	public static final Association aNull=new Association();

	static int tempAssNum=0;
	static Trace tempAssHold=new Trace();

	static int readAddress(byte[] data, int begin, Int1 oInt) {
		int point, address;

		point=begin;

		// Big-endian; the first byte is masked with MARK to drop the two flag bits that
		// writeAddress sets, so addresses below 2^30 come back unchanged.
		address=(data[point++]&MARK)<<24|(data[point++]&BYTE)<<16|
		(data[point++]&BYTE)<<8|data[point++]&BYTE;
		oInt.value=address;

		return point;
	}

	static int writeAddress(int address, byte[] data, int begin) {
		int point;

		point=begin;

		// E.g. address 0x01020304 is written as 0xC1 0x02 0x03 0x04.
		data[point++]=(byte)(ADDRESS|address>>24); data[point++]=(byte)(address>>16);
		data[point++]=(byte)(address>>8); data[point++]=(byte)(address);

		return point;
	}

	static int readSize(byte[] data, int begin, Int1 oSize) {
		int size, point;

		point=begin;

		// A negative first byte means its high bit is set, flagging a second byte that holds bits
		// 7 and up.
		size=(data[point++]&0x7f);
		if(data[begin]<0) size|=(data[point++]&BYTE)<<7;
		oSize.value=size;

		return point;
	}

	static int writeSize(int size, byte[] data, int begin) {
		int point;

		point=begin;
		// Values up to 127 take one byte. 300 is written as 0xAC (44 plus the flag) then 0x02, and
		// read back as 44|2<<7=300.
		data[point++]=(byte)(size&0x7f);
		if(size>0x7f) {data[begin]|=0x80; data[point++]=(byte)(size>>7);}

		return point;
	}

}
