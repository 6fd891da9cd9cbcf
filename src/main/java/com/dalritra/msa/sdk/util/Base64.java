/*
 * Converts byte arrays, UTF-8 strings, Java-serialized objects, stream contents and
 * deflate-compressed serialized objects to and from MIME Base64 text. Every other method goes
 * through encode or decode, so a subclass that overrides those two changes the text form for all
 * of them. Errors are printed and returned as null rather than thrown. Each instance holds one
 * encoder and one decoder and locks on them while they are in use.
 */
package com.dalritra.msa.sdk.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Base64 {
	/**
	 * The MIME encoder breaks output into lines of at most 76 characters joined by CRLF. The MIME
	 * decoder skips characters outside the Base64 alphabet, so those line breaks decode cleanly.
	 */
	private java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
    private java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
    
    public String encode(byte[] data){
    	synchronized (this.encoder) {
			return encoder.encodeToString(data);
		}
    }
    
    /**
     * Malformed text, such as bad padding, returns null. Callers like decodeString, decodeObject
     * and decodeInputStream then fail on that null, catch the exception and return null as well.
     */
    public byte[] decode(String str) {
    	try {
    		synchronized (this.decoder) {
				return decoder.decode(str);
			}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    public String encodeString(String str){
    	try {
    		// A null str throws a NullPointerException here, which is caught, so the method
    		// returns null.
    		return encode(str.getBytes("UTF-8"));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    public String decodeString(String str){
    	try{
    		// If decode returned null, the String constructor throws, and the catch turns that
    		// into a null result.
    		return new String(decode(str),"UTF-8");
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Serializes obj with standard Java serialization into an in-memory buffer that starts at 128
     * bytes and grows as needed. The result can only be read back with decodeObject, not
     * decodeCompressObject.
     */
    public String encodeObject(Serializable obj){
    	try{
    		ByteArrayOutputStream out = new ByteArrayOutputStream(128);
    		ObjectOutputStream oout = new ObjectOutputStream(out);
    		oout.writeObject(obj);
    		byte[] bs = out.toByteArray();
    		oout.close();
    		return encode(bs);
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    public Serializable decodeObject(String str){
    	try{
    		byte[] bs = decode(str);
    		// A null bs, from text that did not decode, makes this constructor throw, so the
    		// method returns null.
    		ByteArrayInputStream in = new ByteArrayInputStream(bs);
    		// falls back to the context class loader for classes the default loader cannot resolve
    		ObjectInputStream ois = new ObjectInputStream(in){
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc)  
                         throws IOException, ClassNotFoundException {  
                     try {  
                         return super.resolveClass(desc);  
                     } catch (ClassNotFoundException e) {  
                         // Passing false for initialize means a class found through the fallback
                         // loader does not run its static initializers at resolution time.
                         return Class.forName(desc.getName(), false, Thread  
                                 .currentThread().getContextClassLoader());  
                     }  
                 }  
             };            
    		Object obj = ois.readObject();
    		ois.close();
    		return (Serializable)obj;
    		
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Reads the whole stream in 1024-byte chunks before encoding anything, so memory grows with
     * the input size. The caller's stream is always closed in the finally block, so it cannot be
     * reused afterwards.
     */
    public String encodeInputStream(InputStream is){
    	byte[] buf = new byte[1024];
    	ByteArrayOutputStream out = null;
    	try{
    		out = new ByteArrayOutputStream();
    		int x = -1;
    		while((x=is.read(buf))!=-1){
    			out.write(buf,0,x);
    		}
    		return encode(out.toByteArray());
    	}catch (Exception e){
    		e.printStackTrace();
    		return null;
    	}finally{
    		try{
    			if(out!=null)out.close();
    			if(is!=null)is.close();
    		}catch (IOException e){
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * The returned stream wraps the decoded bytes in memory. Text that does not decode gives null,
     * not an empty stream.
     */
    public InputStream decodeInputStream(String str){
    	try{
	    	byte[] bs = decode(str);
	    	return new ByteArrayInputStream(bs);
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Writes through an object stream, then a deflater, then a byte buffer. The output can only be
     * read back by decodeCompressObject.
     */
    public String encodeCompressObject(Serializable obj){
    	try {
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();   
            DeflaterOutputStream dos = new DeflaterOutputStream(bos);  
            ObjectOutputStream oos = new ObjectOutputStream(dos);
            oos.writeObject(obj); 
            // Closing here finishes the deflater and writes out its remaining compressed bytes.
            // Calling toByteArray before this step would return truncated data.
            oos.close();
            byte[] bs = bos.toByteArray();
    		return encode(bs);
    	}catch (Exception e){
    		e.printStackTrace();
    		return null;
    	}
    }
    public Serializable decodeCompressObject(String str){
    	try{
    		byte[] bs = decode(str);
    		ByteArrayInputStream bis = new ByteArrayInputStream(bs);   
            // Reverses encodeCompressObject by inflating first and then deserializing, with the
            // same class-loader fallback as decodeObject.
            InflaterInputStream iis = new InflaterInputStream(bis);  
            ObjectInputStream ois = new ObjectInputStream(iis){
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)  
                        throws IOException, ClassNotFoundException {  
                    try {  
                        return super.resolveClass(desc);  
                    } catch (ClassNotFoundException e) {  
                        return Class.forName(desc.getName(), false, Thread  
                                .currentThread().getContextClassLoader());  
                    }  
                }  
            };            
            Object obj = ois.readObject();   
            ois.close();
    		return (Serializable)obj;
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Loads lines from a classpath resource named "test", next to this class, into a set. It
     * prints the encoded length with and without compression, then times one call (count is 1) of
     * each of three encodings of a fixed string.
     */
    public static void main(String[] args) throws IOException {
    	Base64 base64 = new Base64();
    	long t = 0;
    	HashSet<String> list = new HashSet<String> ();
    	// getResourceAsStream returns null if the resource is absent, so the InputStreamReader
    	// constructor would then throw.
    	InputStream is = Base64.class.getResourceAsStream("test");
    	BufferedReader br = new BufferedReader(new InputStreamReader(is));
    	for(String line = br.readLine();line != null;line = br.readLine()){
    		list.add(line);
    	}    	
    	System.out.println(base64.encodeObject(list).length());
    	System.out.println(base64.encodeCompressObject(list).length());
    	
    	int count = 1;
    	t = System.currentTimeMillis();
    	for(int i = 0;i < count;i++){
    		base64.encodeCompressObject("hMnJel4RBwRO1sC7-BsqeVZq9sA-KWe-xbIVDI5hiod0XnEUlcHCWg$$");
    	}
    	System.out.println(System.currentTimeMillis() - t);    	
    	// Asks for a collection between timings so that garbage from one loop is less likely to be
    	// collected during the next one.
    	System.gc();
    	t = System.currentTimeMillis();
    	for(int i = 0;i < count;i++){
    		base64.encodeString("hMnJel4RBwRO1sC7-BsqeVZq9sA-KWe-xbIVDI5hiod0XnEUlcHCWg$$");
    	}
    	System.out.println(System.currentTimeMillis() - t);    	
    	System.gc();
    	t = System.currentTimeMillis();
    	for(int i = 0;i < count;i++){
    		base64.encodeObject("hMnJel4RBwRO1sC7-BsqeVZq9sA-KWe-xbIVDI5hiod0XnEUlcHCWg$$");
    	}
    	System.out.println(System.currentTimeMillis() - t);    	
    	System.gc();
    }
}
