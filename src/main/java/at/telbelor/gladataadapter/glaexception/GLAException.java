package at.telbelor.gladataadapter.glaexception;

import java.io.PrintStream;
import java.sql.SQLException;

/**
 * Handling the SQLException
 */
public class GLAException {
   
   /**
    * The PrintStream to which the error messages are redirected
    */
   private static PrintStream output = System.out;
   
   /**
    * Set the output to which the error messages are redirected<br>
    * <p><strong>Example</strong></p>
    * <p><code>public static void main(String[] args) throws IOException {<br>&nbsp;&nbsp;<br>&nbsp;&nbsp;File errorLogFile = new File("errorFile.txt");<br>&nbsp;&nbsp;FileOutputStream fileOut = new FileOutputStream(errorLogFile, true);<br>&nbsp;&nbsp;PrintStream fileErrorOutput = new PrintStream(fileOut);</code><br>&nbsp;&nbsp;<br><code>&nbsp;&nbsp;GLAException.setOutput(fileErrorOutput);<br>&nbsp;&nbsp;...<br>}</code></p>
    * @param ps the PrintStream to redirect the error messages to
    */
   public static void setOutput(PrintStream ps){
      // This replaces the static stream for every caller. It affects all later calls that pass no
      // stream or a null stream.
      output = ps;
   }
   
   /**
    * Print the SQLException with a given PrintStream<br>
    * <p><strong>Example</strong></p>
    * <p><code>private void connect() {<br>&nbsp;&nbsp;<br>&nbsp;&nbsp;public static void main(String[] args) throws IOException{<br>&nbsp;&nbsp;&nbsp;&nbsp;Connection con;<br>&nbsp;&nbsp;&nbsp;&nbsp;try {<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....<br>&nbsp;&nbsp;&nbsp;&nbsp;} catch (SQLException sqle) {<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;GLAException.print(sqle, fileErrorOutput);<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...<br>&nbsp;&nbsp;&nbsp;&nbsp;}<br>&nbsp;&nbsp;}<br>} </code></p>
    * @param sqle the SQLException
    * @param ps the PrintStream to redirect the error messages to
    */
   public static void print(SQLException sqle, PrintStream ps){
      // A null exception prints nothing.
      while (sqle != null) {
         // A null stream falls back to the shared output stream. This is how print(sqle) reaches
         // the stream set with setOutput.
         if(ps==null){
            output.println(sqle.getMessage());
            output.println("Error Code: " + sqle.getErrorCode());
            output.println("SQL State: " + sqle.getSQLState());
         } else{
            ps.println(sqle.getMessage());
            ps.println("Error Code: " + sqle.getErrorCode());
            ps.println("SQL State: " + sqle.getSQLState());
         }
         
         // Follows the chain of linked exceptions so every chained error is printed, not only the
         // first. The loop ends when getNextException returns null.
         sqle = sqle.getNextException();
      }
   }
   
   /**
    * Print the SQLException with the set PrintStream (default is System.out)<br>
    * <p><strong>Example</strong></p>
    * <p><code>private void connect() {<br>&nbsp;&nbsp;<br>&nbsp;&nbsp;public static void main(String[] args) throws IOException{<br>&nbsp;&nbsp;&nbsp;&nbsp;Connection con;<br>&nbsp;&nbsp;&nbsp;&nbsp;try {<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....<br>&nbsp;&nbsp;&nbsp;&nbsp;} catch (SQLException sqle) {<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;GLAException.print(sqle);<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;...<br>&nbsp;&nbsp;&nbsp;&nbsp;}<br>&nbsp;&nbsp;}<br>} </code></p>
    * @param sqle the SQLException
    */
   public static void print(SQLException sqle){
      // Passing null selects the shared output stream, which is System.out unless setOutput
      // changed it.
      GLAException.print(sqle, null);
   }
}
