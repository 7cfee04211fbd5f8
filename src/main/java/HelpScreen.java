/*
 * Loads Help.txt once through a TextReader and draws it six lines per page, with a scroll bar
 * whose thumb moves with the page.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen
{
    TextReader reader;
    public HelpScreen()
    {
     try
     {
       // On failure reader stays null, so drawHelp prints an exception instead of text.
       reader = new TextReader(this.getClass().getResourceAsStream("/Help.txt"),"Unicode");
     }catch(Exception e)
     {
     System.out.println(e.toString());
     }

    }

    // Draws six lines of the given page and a scroll bar
    public final void drawHelp( Graphics graphics,int page)
    {
       Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
       graphics.setFont(font);
       graphics.setColor(128,128,0);
       graphics.fillRect(120,28,8,66);
       graphics.setColor(64,64,0);
       graphics.fillRect(121,29,6,64);
       graphics.setColor(255,255,0);
       // The thumb top is 29 + page*3 and the thumb is 10 px tall, so page 18 reaches 83 to 93,
       // the bottom of the track.
       graphics.fillRect(120,29+page*3,8,10);
       graphics.setColor(255,255,255);
       try{
         for(int i=0;i<6;i++)
         {
             graphics.drawString(reader.getLine(page*6+i),2,5+i*15,Graphics.TOP|Graphics.LEFT);
         }
       }
       catch(Exception e)
       {
          System.out.println(e.toString());
       }
    }
}
