package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * 字节写入器
 * 用于构建二进制数据
 */
public final class ByteWriter {
  // 字节计数
  private int byteCount = 0;
  
  // 字节输出流
  private ByteArrayOutputStream buffer = null;
  
  /**
   * 构造函数
   */
  public ByteWriter() {
    buffer = new ByteArrayOutputStream();
  }
  
  /**
   * 写入 32 位整数（小端序）
   * @param value 整数值
   */
  public final void writeInt(int value) {
    long longValue = value;
    
    try {
      byte[] bytes = new byte[4];
      
      // bytes[i] takes bits 8i..8i+7, so the low byte comes first: 0x01020304 is written as 04 03
      // 02 01.
      for (int i = 3; i >= 0; i--) {
        bytes[i] = (byte) (longValue >> (i << 3) & 0xFF);
      }
      
      writeBytes(bytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * 写入字节数组
   * @param data 字节数组
   */
  public final void writeBytes(byte[] data) {
    try {
      buffer.write(data);
      // byteCount grows only after a write succeeds.
      byteCount += data.length;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Writes s as ByteReader.readString reads it: a 2-byte little-endian byte count, then UTF-16LE.
   */
  public final void writeString(String s) {
    byte[] bytes = new byte[2 + s.length() * 2];
    bytes[0] = (byte) (s.length() * 2);
    bytes[1] = (byte) (s.length() * 2 >> 8);
    for (int i = 0; i < s.length(); i++) {
      bytes[2 + i * 2] = (byte) s.charAt(i);
      bytes[3 + i * 2] = (byte) (s.charAt(i) >> 8);
    }
    writeBytes(bytes);
  }
  
  /**
   * 转换为字节数组
   * @return 字节数组
   */
  public final byte[] toByteArray() {
    return buffer.toByteArray();
  }
}
