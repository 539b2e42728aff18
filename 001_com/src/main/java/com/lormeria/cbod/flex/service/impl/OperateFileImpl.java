/*
 * Reads and writes files for the service layer: objects go to and from XML through the JavaBeans
 * XMLEncoder and XMLDecoder, and raw bytes go to and from files through plain streams. Each
 * String-path overload only wraps the path in a File and delegates. Failures to open or read a
 * file are printed and reported as null or false instead of being thrown.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.IOperateFile;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class OperateFileImpl implements IOperateFile
{
	private static final Logger log = Logger.getLogger(OperateFileImpl.class);

	@Override
	public Object loadObjectFromXML(File f)
	{
		Object obj = null;
		XMLDecoder d = null;
		log.info("readObject =  " + f.getAbsolutePath());
		try
		{
			d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)));
			// Only the first object in the file is read; exceptions other than
			// FileNotFoundException leave the method, though finally still closes the decoder.
			obj = d.readObject();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (d != null)
			{
				d.close();
			}
		}
		return obj;
	}

	@Override
	public boolean saveObjectToXML(File f, Object obj)
	{
		XMLEncoder e = null;
		log.info("saveObject =  " + f.getAbsolutePath());
		try
		{
			e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return false;
		}
		e.writeObject(obj);
		// close flushes the buffered XML to the file; until it runs the file may be empty or
		// partial.
		e.close();
		return true;
	}

	@Override
	public Object loadObjectFromXML(String path)
	{
		return this.loadObjectFromXML(new File(path));
	}

	@Override
	public boolean saveObjectToXML(String path, Object obj)
	{
		return this.saveObjectToXML(new File(path), obj);
	}

	@Override
	public boolean saveFile(byte[] content, File file)
	{
		try
		{
			// Opening the stream creates the file or truncates an existing one, so null content
			// leaves an empty file and still returns true.
			FileOutputStream stream = new FileOutputStream(file);
			if (content != null)
			{
				stream.write(content);
			}
			stream.close();
			log.info(file.getAbsolutePath());
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public byte[] loadFile(File file)
	{
		byte[] result = null;
		log.info("loadFile =  " + file.getAbsolutePath());
		try
		{
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			result = new byte[is.available()];
			is.read(result);
			is.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return result;
	}

	@Override
	public byte[] loadFile(String file)
	{
		return this.loadFile(new File(file));
	}

	@Override
	public void deleteFile(String tempPath)
	{
		log.info("delete =  " + tempPath);
		// deleteOnExit only schedules removal for JVM shutdown; the file stays on disk until then.
		new File(tempPath).deleteOnExit();
	}
}
