/*
 * Declares native methods backed by the mp3lame library, and a main that sets field i to 10, calls
 * the native test and prints i.
 */
package com.example.hellojni;

public class Tran {

     public native void test();
     
     public native String  getVersion();
     
     public native  void convert(String input, String output);
     
     public  void testConvert(String input, String output) 
     {
         convert(input, output);
     }

     static {
          System.loadLibrary("mp3lame");
     }

     static public void main(String[] args) {
          Tran ob = new Tran();
          ob.i = 10;
          ob.test();
          System.out.println("\n" + ob.i);
     }

     int  i;
}
