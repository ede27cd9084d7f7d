package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////

/**
 * One step of a move route, run by CommandRunner. The record is four ints: code, arg1, arg2 and
 * delay (ms, for code 10).
 */
public final class RouteStep
{

	int code;
	int arg1;
	int arg2;
	int delay;

	RouteStep(DataInputStream input)
	{
		try
		{
			this.code = input.readInt();
			this.arg1 = input.readInt();
			this.arg2 = input.readInt();
			this.delay = input.readInt();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
