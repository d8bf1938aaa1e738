/*
 * Both write overloads do nothing, so every byte written through this stream is discarded.
 */
package ide;

import java.io.OutputStream;

//丢弃所有写入数据的输出流
public class NullOutputStream extends OutputStream
{
	@Override
	public void write(int b)
	{
	}
	@Override
	public void write(byte[] b, int off, int len)
	{
	}
}
