/*
 * Extracts embedded pictures from a Word XML document. getImagePaths parses the file with dom4j,
 * and getImg walks the element tree depth-first. The trimmed text of each binData element found is
 * Base64-decoded into a new .png file in the working directory. The absolute paths of those files
 * are collected in document order into the list that getImagePaths returns; an exception ends the
 * walk, and the list then holds whatever was written before it.
 */
package com.lormeria.cbod.flex.service.word;

import com.lormeria.cbod.flex.service.word.bean.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class GetWordPic {
	private static Log log = LogFactory.getLog(GetWordPic.class);
	public static Base64 ba = new Base64();
	
	/**
	 * Returns an empty list, not null, when the file cannot be opened or parsed, because the
	 * exception is only logged.
	 */
	@SuppressWarnings( { "unchecked" })
	public static List<String> getImagePaths(File xmlFile)
	{
		List<String> result=new ArrayList<String>();
		try
		{
			Document doc=null;
			SAXReader reander=new SAXReader();
			// no external entities are resolved while reading the document
			reander.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reander.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			InputStream is=new BufferedInputStream(new FileInputStream(xmlFile));
			try
			{
				doc=reander.read(is);
				Element root=doc.getRootElement();
				getImg(result,root);
			}
			finally
			{
				is.close();
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Where an element has binData children, only those are decoded and its other children are not
	 * descended into; otherwise every child element is recursed into. Each output name is the
	 * current System.nanoTime() value plus .png, relative to the working directory.
	 */
	@SuppressWarnings( { "unchecked" })
	private static void getImg(List imgs,Element el) throws IOException
	{
		List children=el.elements("binData");
		String text=null;

		if(children==null || children.size()==0)
		{
			children=el.elements();
			for(Object c:children)
			{
				Element e=(Element)c;
				System.out.println(e.getName());
				getImg(imgs,(Element)c);
			}
		}
		else
		{
			for(Object c:children)
			{
				text=((Element)c).getTextTrim();
				System.out.println("|"+text+"|");
				byte buff[];

				buff=Base64.decode(text.toCharArray());
				File f=new File(System.nanoTime()+".png");

				OutputStream out=new BufferedOutputStream(new FileOutputStream(f));
				try
				{
					out.write(buff);
					out.flush();
				}
				finally
				{
					out.close();
				}

				imgs.add(f.getAbsolutePath());
			}
		}
	}
}
