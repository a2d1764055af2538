/*
 * Gathers CPU details for the running device, all filled in by the constructor: the ABI from
 * Build.CPU_ABI and selected fields parsed from /proc/cpuinfo. The raw file text, prefixed with an
 * abi line, is kept in cpuInfo, and the parsed values go to public fields that
 * ConnectionHelper.hasVfpCpu reads.
 */
package app.player;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {

	public String processor;
	public String features;
	public int revision;
	public String modelName;
	public String architecture;
	public String cpuInfo;
	/**
	 * Set from Build.CPU_ABI before the file is read, so it has a value even when /proc/cpuinfo is
	 * absent.
	 */
	public String abi;
	
	public CpuInfo() {
		
		cpuInfo = readCpuInfo();
		Log.d("duks","cpu info\n" + cpuInfo);
		Log.d("duks","Processor:" + processor);
		Log.d("duks","Features:" + features);
		Log.d("duks","CPU architecture:" + architecture);
		Log.d("duks","CPU revision:" + revision);
				
	}

	/**
	 * Returns the abi line plus every line of /proc/cpuinfo. If a key never appears, or the file
	 * is missing, its field stays null and revision stays 0.
	 */
	private String readCpuInfo() {
		String result = "";
	
	    
	    StringBuffer sb = new StringBuffer();
	    sb.append("abi: ").append(Build.CPU_ABI).append("\n");
	    abi = Build.CPU_ABI;
	    if (new File("/proc/cpuinfo").exists()) {
	        try {
	            BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
	            String aLine;
	            while ((aLine = br.readLine()) != null) {
	               	
	            	// startsWith is case-sensitive, so lowercase processor lines do not match.
	            	// When a key repeats, as per-core blocks can, the last value wins.
	            	if(aLine.startsWith("Processor"))
	            	{
	            		// Only the text between the first and second colon is kept, so "Features :
	            		// neon vfpv3d16" gives "neon vfpv3d16". A line with nothing after the
	            		// colon splits to one token and leaves the field unchanged.
	            		String[] tokens = aLine.split(":");
	            		if(tokens.length > 1)
	            		{
	            			processor = tokens[1].trim();
	            		}
	            	}
	            	
	            	if(aLine.startsWith("Features"))
	            	{
	            		String[] tokens = aLine.split(":");
	            		if(tokens.length > 1)
	            		{
	            			features = tokens[1].trim();
	            		}
	            	}

	            	if(aLine.startsWith("CPU architecture"))
	            	{
	            		String[] tokens = aLine.split(":");
	            		if(tokens.length > 1)
	            		{
	            			architecture = tokens[1].trim();
	            		}
	            	}

	            	if(aLine.startsWith("CPU revision"))
	            	{
	            		String[] tokens = aLine.split(":");
	            		if(tokens.length > 1)
	            		{
	            			try
	            			{
	            				revision = Integer.parseInt(tokens[1].trim());
	            			}
	            			catch(Exception e)
	            			{
	            				// A non-numeric revision prints the error and sets revision to 0.
	            				e.printStackTrace();
	            				revision = 0;
	            			}
	            		}
	            	}
	            	
	            	if(aLine.startsWith("model name"))
	            	{
	            		String[] tokens = aLine.split(":");
	            		if(tokens.length > 1)
	            		{
	            			modelName = tokens[1].trim();
	            		}
	            	}
	            	
	            	sb.append(aLine + "\n");
	            }
	            br.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    result = sb.toString();
	
		return result;
	}

}
