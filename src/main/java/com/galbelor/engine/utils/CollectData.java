/*
 * Assembles the key=value query string for a registration, usage or other mode call, and records
 * the raw values, separated by tabs, in dataLine. GetParameterString adds the credentials (masked
 * for GET, real for POST, absent for any other method), then mode, program, version and machine
 * details. For the register and usage modes it also adds the owner, organisation, IP, user name,
 * domain, task and schedule counts, run statistics, sender addresses and install date, and it
 * fills the reserved keys with empty values. Every private helper catches its own failures and
 * returns "" or "-".
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class CollectData 
{	
	// the method of sending the data to the web page
	public String GET = "GET";
	/**
	 * Both are compared with equals against the method argument; any other string leaves authorid
	 * and authorpwd out entirely.
	 */
	public String POST = "POST";
	
	// Data string to write to the log file
	public String dataLine = "";	
	
	// gets the data to be sent to the web page
	public String GetParameterString(String method,String authorid,String authorpwd,String mode,String program,String version,String key,String key2)
	{
		// Keys and values live in two parallel lists paired by index below, so each keys.add must
		// be matched by exactly one values.add.
		try 
		{			
			// list of keys
			ArrayList<String> keys = new ArrayList<String>();
			
			// list of values
			ArrayList<String> values = new ArrayList<String>();
			
			// add the authorid and authorpwd keys and values only for GET			
			if (method.equals(GET))
			{
				// do not send actual authorid and authorpwd
				keys.add("authorid");			
				values.add("***");
				keys.add("authorpwd");			
				values.add("***");
			}
			
			// add the authorid and authorpwd keys and values only for POST
			if (method.equals(POST))
			{
				// do send actual authorid and authorpwd
				keys.add("authorid");			
				values.add(authorid);
				keys.add("authorpwd");			
				values.add(authorpwd);
			}
			
			keys.add("mode");
			values.add(mode);
			
			keys.add("program");
			values.add(program);
			
			keys.add("version");
			values.add(version);
			
			// Only REGISTER and USAGE add the key pair and the registry owner and organisation;
			// other modes send only the common fields.
			if (mode.equals(RegisterToWebsite.REGISTER) || mode.equals(RegisterToWebsite.USAGE))
			{				
				keys.add("key");
				values.add(key);
				
				keys.add("key2");
				values.add(key2);
				
				keys.add("owner");
				values.add(GetRegisteredOwner());
				
				keys.add("organization");
				values.add(GetRegisteredOrganization());
			}
			
			keys.add("computer");
			values.add(GetComputer());
			
			keys.add("country");
			values.add(GetCountry());
			
			keys.add("userdate");
			values.add(GetUserdate());
			
			keys.add("timezone");
			values.add(GetTimezone());		
			
			keys.add("os");
			values.add(GetOS());	
			
			if (mode.equals(RegisterToWebsite.REGISTER) || mode.equals(RegisterToWebsite.USAGE))
			{	
				keys.add("ip_internal");
				values.add(GetIP());
				
				keys.add("username");
				values.add(GetUsername());
				
				keys.add("domain");
				values.add(GetDomain());
				
				// number of tasks 
				keys.add("author1");
				values.add(Integer.toString(ReadData.getTaskFiles().size()));				
				
				// number of schedules
				keys.add("author2");
				values.add(Integer.toString(ReadData.getScheduleFiles().size()));			
				
				// number of times tasks have been run
				keys.add("author3");
				values.add(Integer.toString(Statistics.getTotalTaskInstancesRun()));
				
				// number of files processed
				keys.add("author4");
				values.add(Integer.toString(Statistics.getTotalFilesProcessed()));
				
				// task title run statistics
				keys.add("author5");
				values.add(Statistics.getTaskTitleRuns());	
				
				// blank
				keys.add("author6");
				values.add("");		
				
				// blank
				keys.add("author7");
				values.add("");
				
				// blank
				keys.add("author8");
				values.add("");
				
				// blank
				keys.add("author9");
				values.add("");
				
				// email addresses configured for email servers
				keys.add("author10");
				values.add(GetEmailAddresses(key));
				
				// blank
				keys.add("tracker1");
				values.add("");
				
				// date application installed
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, Locale.US);				
				Date installDate = new Registration().getInstallDate();
				
				if (installDate != null)
				{
					keys.add("tracker2");
					values.add(df.format(new Registration().getInstallDate()));
				}
				else
				{
					keys.add("tracker2");
					values.add("");
				}				
				
				keys.add("tracker3");
				values.add("");
				
				keys.add("tracker4");
				values.add("");
				
				keys.add("tracker5");
				values.add("");
				
				keys.add("tracker6");
				values.add("");
				
				keys.add("tracker7");
				values.add("");		
				
				keys.add("tracker8");
				values.add("");
				
				keys.add("tracker9");
				values.add("");
				
				keys.add("tracker10");	
				values.add("");			
			}		
			
			// to be returned
			String parString = "";
			
			// Each raw value goes to dataLine, followed by a tab, before the list slot is replaced
			// by its UTF-8 URL-encoded form; keys are not encoded. An owner "A B" is logged as "A
			// B" and sent as "owner=A+B". dataLine is never cleared here, so a second call on the
			// same instance appends after the first call's values.
			for (int i = 0; i < keys.size(); i++)
			{
				this.dataLine = this.dataLine + values.get(i).toString() + "\t";
				values.set(i, URLEncoder.encode(values.get(i).toString(),"UTF-8"));
			 	parString = parString + keys.get(i).toString() + "=" + values.get(i).toString() + "&";
			}
			
			// get rid of & at end of string
			parString = parString.substring(0, parString.length() - 1);
			
			// get rid of tab at end of string			
			this.dataLine = dataLine.substring(0, dataLine.length() - 1);
			
			this.dataLine.concat(Paths.line);
			
			// Mode, program and version are always added, so the trailing "&" and tab trimmed
			// above always exist.
			return parString;
		} 
		catch (Exception e) 
		{
			Log.debug(e);
			// A null method or mode, or a null value returned by any helper, ends up here and
			// yields null.
			return null;
		}
	}
	
	private String GetRegisteredOwner()
	{		
		try 
		{
			// Only OS names starting with "win", after lowercasing, reach the registry read;
			// elsewhere, and on any failure, the result is an empty string.
			String os = System.getProperty("os.name").toLowerCase();
			
			// registered owner is only present in windows				
			if (!os.startsWith("win"))
			{
				return "";
			}
			
			// HKEY_LOCAL_MACHINE
			String owner = WinRegistry.readString(
					  -2147483646,                             
					  "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",          
					  "RegisteredOwner");
			
			return owner;
		} 
		catch (Exception e) 
		{
			return "";
		}
	}
	
	private String GetRegisteredOrganization()
	{		
		try 
		{
			String os = System.getProperty("os.name").toLowerCase();
			
			// registered organization is only present in windows
			if (!os.startsWith("win"))
			{
				return "";
			}
			
			// HKEY_LOCAL_MACHINE
			String org = WinRegistry.readString 
					(
					  -2147483646,
					  "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
					  "RegisteredOrganization");
			
			return org;
		} 
		catch (Exception e) 
		{
			return "";
		}
	}
	
	private String GetUserdate()
	{
		try 
		{
			// Uses the default locale and time zone, so the text follows the user's settings.
			String date = DateFormat.getDateTimeInstance (DateFormat.LONG,DateFormat.FULL).format(new Date());
			return date;
		} 
		catch (Exception e) 
		{
			return "-";
		}
	}
	
	private String GetCountry()
	{
		try 
		{
			// Falls back to the user.country property when the display name is empty, and to "-"
			// when that property is unset too.
			String country = Locale.getDefault().getDisplayCountry(Locale.US);
			
			if (country == null || country.equals(""))
			{
				country = System.getProperty("user.country", "-");
			}
			
			return country;
		} 
		catch (Exception e) 
		{
			return "-";
		}
	}
	
	private String GetTimezone()
	{
		try 
		{
			String timeZone = TimeZone.getDefault().getDisplayName(Locale.US);
			
			if (timeZone == null || timeZone.equals(""))
			{
				timeZone = System.getProperty("user.timezone", "-");
			}
			
			return timeZone;
		} 
		catch (Exception e) 
		{
			return "-";
		}
	}
	
	private String GetComputer()
	{
		try 
		{
			String hostname = InetAddress.getLocalHost().getHostName();
			return hostname;
		} 
		catch (Exception e)
		{
			return "-";		
		}
	}	
	
	private String GetUsername()
	{
		try 
		{
			String username = System.getProperty("user.name");
			return username;
		}
		catch (Exception e)
		{
			return "-";
		}	
	}	
	
	private String GetDomain()
	{
		try 
		{
			// USERDOMAIN			
			String domain = "";
			
			Map<?,?> m = System.getenv();
			
			// When USERDOMAIN is set, the result is the domain joined with the canonical host
			// name, as in "WORK , pc1"; otherwise it is the canonical host name alone.
			if (m.get("USERDOMAIN") != null)
			{
				domain = m.get("USERDOMAIN").toString();
			}
			
			String FQDN = InetAddress.getLocalHost().getCanonicalHostName();
			
			if (domain.length() == 0)
			{
				domain = FQDN;
			}
			else
			{
				domain = domain + " , " + FQDN;
			}
			
			return domain;
		}
		catch (Exception e)
		{
			return "-";
		}
	}	
	
	private String GetIP()
	{
		try 
		{			
			String ip = InetAddress.getLocalHost().getHostAddress();		
			return ip;
		} 
		catch (Exception e) 
		{
			return "-";
		}
	}	
	
	private String GetOS()
	{		
		try 
		{			
			// check if run on android
			if (Paths.JAVA_RUNTIME_NAME.toLowerCase().contains("android") || Paths.JAVA_VENDOR.toLowerCase().contains("android"))
			{
				return "Android";
			}
			else
			{			
				return System.getProperty("os.name");
			}
		} 
		catch (Exception e)
		{
			return "-";
		}
	}
	
	public String GetEmailAddresses(String key)
	{
		// email addresses to be returned
		String emailAddresses = "";		
		
		try 
		{
			// keys containing 201 or 202 do not get email addresses
			if (key.indexOf("201") > -1 || key.indexOf("202") > -1)
			{
				// do not return any email addresses
				return emailAddresses;
			}
			else
			{			
				// email servers properties
				Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH,null);
				
				// Each property named profile_* holds a profile name whose sender address is
				// stored under that name plus "_senderEmail". Each address, or "" when absent, is
				// followed by a comma, so two profiles give "a,b,". Property enumeration has no
				// guaranteed order.
				Enumeration<?> enumer = props.propertyNames();
					
				while (enumer.hasMoreElements())
				{				
					String key1 = (String)enumer.nextElement();
					
					if (key1.startsWith("profile_"))
					{
						String profile = props.getProperty(key1);
						
						// senderEmail
						String email = props.getProperty(profile + "_senderEmail","");
						
						emailAddresses = emailAddresses + email + ",";
					}
				}
				
				return emailAddresses;
			}
		} 
		catch (Exception e) 
		{
			// A null key fails at indexOf and returns ""; later failures return the addresses
			// gathered so far.
			return emailAddresses;
		}
	}
}
