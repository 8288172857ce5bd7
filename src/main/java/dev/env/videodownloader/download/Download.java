package dev.env.videodownloader.download;

/**
 * One row of the downloads table. Status: 0 running, 1 finished, 2 error, 3 stopped, 4 deleted,
 * 5 queued.
 */
public class Download {
	public int NotifyID;
	public String Url = "";
	public String FileName = "";
	public String Title = "";
	public String TStatus = "";
	public int Status;
	public long Downloaded;
	public long TotalBytes;
	public long Speed;

	public int Percent() {
		// An unknown or zero total shows as 0% instead of dividing by zero.
		if (TotalBytes <= 0)
			return 0;
		// 512 of 2048 bytes gives 25; the product is a long, so large files do not overflow.
		return (int) (Downloaded * 100 / TotalBytes);
	}
}
