/*
 * Loading the class runs its static block. That block reads log4j.properties from the working
 * directory, points the "log" appender at a dated file under logs, and reconfigures Log4j.
 */
package test;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class TestLogin4J {
	static {
		
		try {
			String absolutePath = System.getProperty("user.dir");
			// absolutePath and this path both come from the working directory, so running from
			// another folder changes where the config is read and where the log is written.
			String path = System.getProperty("user.dir")+File.separator+"log4j.properties";
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			System.out.println("****************abs:" + path);
			Properties props = new Properties();
			FileInputStream istream = new FileInputStream(path);
			props.load(istream);
			istream.close();
			String date = sd.format(new Date());
			String abc = absolutePath.concat(File.separator + "logs" + File.separator + "TestAgent_").concat(date)
					.concat(".log");
			System.out.println("****************Path:" + abc);
			// The date in the name is today's, for example logs/TestAgent_ plus a yyyy-MM-dd date
			// plus .log.
			props.setProperty("log4j.appender.log.File", abc);
			// 重新配置Log4j
			PropertyConfigurator.configure(props);
		} catch (Exception e) {
			// If the properties file is missing or unreadable, Log4j is not reconfigured here.
			e.printStackTrace();
		}
	}

}
