package com.sun.forte4j.lwp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.openide.ErrorManager;

/*
          Parses binary .class files. When attempting to encode the knowledge we
       need about the package root in an efficient manner, several things come up,
       to wit:

       o. There are a lot of .class files and this approach is computationally
       intensive.
       o. The footprint has to be really low because, we essentially have to create
       a map for the entire package root.
       o. The package root is very large (there are a lot of .class files) and
       therefore the stuff we put in the map has to be really tiny.

       Optimizing for I/O: We do as much I/O at one time.
*/


public class ClassFileParserLite implements ByteCodeConstants, JavaParserConstants {
  private static int []cpEntrySizes = new int[] {
    0,
    -1,    // CONSTANT_Utf8
    0,
    4,     // CONSTANT_Integer
    4,     // CONSTANT_Float
    8,     // CONSTANT_Long
    8,     // CONSTANT_Double
    2,     // CONSTANT_Class
    2,     // CONSTANT_String
    4,     // CONSTANT_Fieldref
    4,     // CONSTANT_Methodref
    4,     // CONSTANT_InterfaceMethodref
    4,     // CONSTANT_NameAndType
    0,
    0,
    3,     // CONSTANT_MethodHandle
    2,     // CONSTANT_MethodType
    4,     // CONSTANT_Dynamic
    4,     // CONSTANT_InvokeDynamic
    2,     // CONSTANT_Module
    2      // CONSTANT_Package
  };
  public static final int CONSTANT_Utf8 = 1;
  public static final int CONSTANT_Long = 5;
  public static final int CONSTANT_Double = 6;
  public static final int CONSTANT_Class = 7;
  private String curFile;
  private ClassMetadata  data;

  public static boolean isAnonOrLocal(final String url) {
      int dollarIndex;
      if ((dollarIndex = url.indexOf('$')) == -1)
          return false;
      char []arr = url.toCharArray();
      for (int i = dollarIndex; i > 0 && i < arr.length;) {
          while (true) {
              //only digits between '$' and the next '.' or '$' mark an anonymous or local class
              if (++i >= arr.length || arr[i] == '.' || arr[i] == '$')
                  return i < arr.length;
              if (!Character.isDigit(arr[i])) {
                  i = url.indexOf('$', i);
                  break;
              }
          }
      }
      return false;
  }

  public static void main(String []args) {
      for (int i = 0; i < args.length; i++)
          if (isAnonOrLocal(args[i]))
              System.out.println(new StringBuffer().append(args[i]).append(" is anon or local.").toString());
  }

  public void parse(String url, PkgRootMetadata result) {
      try {
          if (isAnonOrLocal(url))
              return;
          curFile = url;
          File file;
          if (!((file = new File(url)).exists()))
              return;
          parse(new BufferedInputStream(new FileInputStream(file)), (int)file.length(), result);
      } catch (Exception e) {
          ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
      }
  }

  public void parse(InputStream stream, PkgRootMetadata result) {
      curFile = null;
      parse(stream, -1, result);
  }

  /*
    These are used for resolving pointers to the constant table. Each entry in this table will
    correspond to the constant table. Each long or double that appears in the constant table, will
    be represented by a. For entries that can cause indices to be stored, the indices field will
    hold the index, other entries will ignore the indices array fields values.
  */
  final short []indices = new short [65535];
  final int []stringStart = new int[65535];


  /*
    This is the repository of the all the file data for the class file. It will consist of a
    collection of arrays. When a class file first comes in, this contains 65535 bytes, the max
    size of a class file, minus the magic number, major, minor versions and size.
  */
  byte []byteStream = new byte[65535];
  int cur = 0;

  private void readUntilEOF(final DataInputStream stream) {
      ArrayList buffers = new ArrayList();
      int size = 0;
      try {
          int n;
          while ((n = stream.readNBytes(byteStream, 0, byteStream.length)) == byteStream.length) {
              size += n;
              buffers.add(byteStream);
              byteStream = new byte[65535];
          }
          size += n;
          buffers.add(byteStream);
      } catch (IOException e) {
      }
      if (size < byteStream.length) //this is the last buffer, which wasn't filled, take as is
          return;
      byte[] all = new byte[size];
      size = 0;
      for (int i = 0; i < buffers.size(); i++) {
          byte[] buffer = (byte[])buffers.get(i);
          System.arraycopy(buffer, 0, all, size, Math.min(buffer.length, all.length - size));
          size += buffer.length;
      }
      byteStream = all;
  }

  private void readFully(final int size, final DataInputStream stream) throws IOException {
      cur = 0;
      if (size == -1) {
          readUntilEOF(stream);
          return;
      }

      if (size > byteStream.length) {
          byteStream = new byte[size];
      }
      stream.readFully(byteStream, 0, size);
      stream.close();
  }

  int readInt() {
    int ret = ((byteStream[cur] & 0xff) <<24) + ((byteStream[cur + 1] & 0xff) <<16)  +
      ((byteStream[cur + 2] & 0xff) << 8) + ((byteStream[cur + 3] & 0xff));
    cur += 4;
    return ret;
  }
  int readUnsignedShort() {
      int ret = ((byteStream[cur] & 0xff) << 8) + (byteStream[cur + 1] & 0xff);
    cur += 2;
    return ret;
  }

  int readUnsignedByte() {
    return byteStream[cur++] & 0xff;
  }

  int getUnsignedByte(int ind) {
      return byteStream[ind] & 0xff;
  }

  String getString(short index) {
      int start;
      short length = (short)((getUnsignedByte(start = stringStart[index]) << 8) + getUnsignedByte(start + 1));
      char []arr = new char[length];
      start +=2;
      int j = 0;
      for (int i = 0; i < length; i++) {
          if ((getUnsignedByte(start + i) & 0x80) == 0)
              arr[j++] = (char)getUnsignedByte(start + i);
          else if ((getUnsignedByte(start + i) & 0xE0) == 0xC0)
              arr[j++] = (char) ((getUnsignedByte(start + i) & 0x1F) << 6 |(getUnsignedByte(start + (++i)) & 0x3F));
          else
              arr[j++] = (char) ((getUnsignedByte(start + i) & 0x0F) << 12 |(getUnsignedByte(start +(++i)) & 0x3F) << 6
                                 | (getUnsignedByte(start + (++i)) & 0x3F) << 0);
      }
      return new String(arr, 0, j); //take as is....j is the number of utf -> unicode chars
  }

  void parse(InputStream stream, int size, String file, PkgRootMetadata result) {
      curFile = file;
      parse(stream, size, result);
  }

  void parse(InputStream stream, int size, PkgRootMetadata result) {
      String packageName = "";
      try {
          DataInputStream input = new DataInputStream(new BufferedInputStream(stream));
          readFully(size, input);
          data = new ClassMetadata();
          if (readInt() != 0xCAFEBABE) //This is not a ClassFile
              return;
          readUnsignedShort(); //minor version
          readUnsignedShort(); //major version
          int cpCount = readUnsignedShort();
          int tag = 0;
          for (int i = 1; i < cpCount; i++) {
              switch (tag = readUnsignedByte()) {
              case CONSTANT_Utf8:
                  indices[i] = 0;
                  stringStart[i] = cur;
                  int len = readUnsignedShort();
                  cur += len;
                  break;
              case CONSTANT_Long:
              case CONSTANT_Double:
                  indices[i++] = 0;
              default:
                  indices[i] = 0;
                  cur += cpEntrySizes[tag];
                  break;
              case CONSTANT_Class:
                  indices[i] = (short)readUnsignedShort();
                  break;
              }
          }

          data.modifiers = ModifierSet.getSourceModifierSet(readUnsignedShort());
          String className;
          int index;
          if ((index = (className = getString(indices[readUnsignedShort()])).replace('/', '.').
               lastIndexOf('.')) == -1) {
              packageName = ""; //No package
              data.className = className.replace('/', '.');
          } else {
              packageName = (className = className.replace('/', '.')).substring(0, index);
              data.className = className.substring(index+1);
          }
          int superClass;
          if ((superClass = readUnsignedShort()) > 0) {
              addSuperClass(superClass, className, result);
          }
          int interfaceCount;
          if ((interfaceCount = readUnsignedShort()) > 0) {
              data.superInterfaces = new ArrayList();
              for (int i = 0; i < interfaceCount; i++)
                  addInterface(readUnsignedShort(), className, result);
          }
      } catch (Throwable e) { //no passthru for exceptions...
          data = null;
      } finally {
          if (data != null)
              result.addRawData(curFile, packageName, data);
          curFile = null;
          if (stream != null) try {
              stream.close();
          } catch (Exception e) {
              ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
          }
      }
  }

  void addSuperClass(int index, String className, PkgRootMetadata result) {
      data.superClass = getString(indices[index]).replace('/', '.');
  }

  void addInterface(int index, String className, PkgRootMetadata result) {
      data.superInterfaces.add(getString(indices[index]).replace('/', '.'));
  }
}
