/*
 * Plays a startup intro in three modes: a centred logo for 30 frames, then a prompt waiting for
 * one of two keys that sets the sound flags, then timed playback of the sequence table, which
 * draws up to three logo columns over a background. runIntro drives the loop between Screen's
 * beginFrame and endFrame calls. loadResources must run first to fill the images and create the
 * MIDI player. toggleMusic starts or closes that player once, after the second row is shown, and
 * releaseResources drops all references after the loop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class IntroScreen
{
	int screenWidth;
	int screenHeight;
	public static boolean soundOn=false;
	Image logoImage;
	Image soundAskImage;
	long startTime=0;
	public static int stepDelay=40;
	Image logo51Image=null,logo52Image=null;
	public static Player midiPlayer;
	Image bgImage=null;
	Image logoImages[];
	public static int sequenceCount=0;
	/**
	 * X centres of the three columns on a 176-pixel-wide layout; drawScene adds a centring offset
	 * on wider screens.
	 */
	int columnX[]={35,88,140};
	int[] bounceY={16,14,5,1,-3,-2,2};
	int[] yy2={16,12,2,-8,-12};
	int[] logo5Frames={18,15,-2,0};
	int yindex=72;
	/**
	 * Each row holds an image index and a y value for columns 0, 1 and 2 at positions 0 to 5
	 * (index -1 leaves the column empty), then the delay in ms at position 6; the optional eighth
	 * element is never read. The row values are copied from stepDelay and the frame arrays when
	 * the object is built.
	 */
	int[][] sequence = {
			 {2,bounceY[6],0,bounceY[6],1,bounceY[6],500},
			 {2,bounceY[2],0,bounceY[2],1,bounceY[2],stepDelay},
			 {2,bounceY[1],0,bounceY[1],1,bounceY[1],stepDelay},
			 {2,bounceY[0],0,bounceY[0],1,bounceY[0],stepDelay,2},

			 {-1,logo5Frames[0],-1,logo5Frames[0],-1,logo5Frames[0],stepDelay},
			 {-1,logo5Frames[0],5,logo5Frames[0],-1,logo5Frames[0],stepDelay},
			 {-1,logo5Frames[0],5,logo5Frames[1],-1,logo5Frames[0],stepDelay},
			 {-1,logo5Frames[0],5,logo5Frames[2],-1,logo5Frames[0],stepDelay},
			 {-1,logo5Frames[0],5,logo5Frames[3],-1,logo5Frames[0],stepDelay},

			 {-1,logo5Frames[0],5,logo5Frames[0],-1,logo5Frames[0],stepDelay},
			 {-1,logo5Frames[0],5,logo5Frames[1],5,logo5Frames[0],stepDelay,1},
			 {-1,logo5Frames[0],5,logo5Frames[2],5,logo5Frames[1],stepDelay},
			 {5,logo5Frames[0],5,logo5Frames[3],5,logo5Frames[2],stepDelay},
			 {5,logo5Frames[1],5,logo5Frames[0],5,logo5Frames[3],stepDelay},
			 {5,logo5Frames[2],5,logo5Frames[1],5,logo5Frames[0],stepDelay},
			 {5,logo5Frames[3],5,logo5Frames[2],5,logo5Frames[1],stepDelay},

			 {5,logo5Frames[0],5,logo5Frames[3],5,logo5Frames[2],stepDelay},
			 {5,logo5Frames[1],5,logo5Frames[0],5,logo5Frames[3],stepDelay},
			 {5,logo5Frames[2],2,bounceY[0],5,logo5Frames[0],stepDelay},
			 {5,logo5Frames[3],2,bounceY[1],5,logo5Frames[1],stepDelay},
			 {5,logo5Frames[0],2,bounceY[2],5,logo5Frames[2],stepDelay},
			 {5,logo5Frames[1],2,bounceY[3],5,logo5Frames[3],stepDelay},
			 {5,logo5Frames[2],2,bounceY[4],5,logo5Frames[0],stepDelay},
			 {5,logo5Frames[3],2,bounceY[5],5,logo5Frames[1],stepDelay},

			 {3,bounceY[0],2,bounceY[6],5,logo5Frames[2],stepDelay},
			 {3,bounceY[1],2,bounceY[6],5,logo5Frames[3],stepDelay},
			 {3,bounceY[2],2,bounceY[6],5,logo5Frames[0],stepDelay},
			 {3,bounceY[3],2,bounceY[6],5,logo5Frames[1],stepDelay},
			 {3,bounceY[4],2,bounceY[6],5,logo5Frames[2],stepDelay},
			 {3,bounceY[5],2,bounceY[6],5,logo5Frames[3],stepDelay},

			 {4,bounceY[0],2,bounceY[6],3,bounceY[6],stepDelay},
			 {4,bounceY[1],2,bounceY[6],3,bounceY[6],stepDelay},
			 {4,bounceY[2],2,bounceY[6],3,bounceY[6],stepDelay},
			 {4,bounceY[6],2,bounceY[6],3,bounceY[6],1000},
			 };
	
	public void runIntro()
	{
	loadResources();
	int count=0;
	Screen scr=Screen.instance;
	boolean running=true;
	int mode=0;
	Graphics g=Screen.instance.getGraphics();
	g.setColor(0);
	g.fillRect(0,0,Screen.width,Screen.height);
	while(running)
	{

		Screen.beginFrame();


		// Nothing advances in mode 1 until one of the two keys is pressed: the first turns sound
		// and music on, the second turns them off, and either moves to mode 2.
		if(mode==1)
		{
			if(Screen.isKeyPressed(4096))
			{
				soundOn=true;
				TextUtil.musicOn = true;
				mode++;
			}
			else if(Screen.isKeyPressed(8192))
			{
				soundOn=false;
				TextUtil.musicOn=false;
				mode++;
			}
		}

		Screen.endFrame();
		count++;

		if(mode==0)
		{
			scr.flush();
			g.drawImage(logoImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
			// count rises once per loop pass, so the logo stays for 30 passes before the prompt
			// appears.
			if(count==30)
				mode++;
		}
		else if(mode==1)	//sound
		{
			scr.flush();
			g.drawImage(logoImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
			g.drawImage(soundAskImage,screenWidth/2,screenHeight,Graphics.BOTTOM|Graphics.HCENTER);
		}
		else if(mode==2)
		{
			// Each pass waits out the current row's delay, then advances and draws the next row,
			// so row 0 only supplies its 500 ms wait. The last index, 33, is drawn and held 1000
			// ms before the index reaches the length of 34 and the loop ends. sequenceCount is
			// static and is not reset here.
			TextUtil.waitMillis(sequence[sequenceCount][6]);
			if (sequenceCount == 1)
			    toggleMusic() ;
			sequenceCount++;
			if(sequenceCount>=sequence.length)
			{
				running=false;
				break;
			}
			drawScene(g);
		}

		scr.flush();
	}//end of while
	releaseResources();
	}//endof runintro
	
	public void loadResources()
	{
		screenWidth=Screen.width;
		screenHeight=Screen.height;
		try
		{
		    logoImage=GameState.loadImage("/ui/gameLogo.png");
		    soundAskImage=GameState.loadImage("/ui/soundAsk.png");
		    bgImage=GameState.loadImage("/ui/bg.png");
		    logoImages=new Image[6];
		    for(int i=0;i<6;i++)
		    {
		    	logoImages[i]=Image.createImage("/logo"+i+".png");//load all logo images
		    }

		    logo51Image=Image.createImage("/logo51.png");
		    logo52Image=Image.createImage("/logo52.png");
		}
		catch(Exception e)
		{
			System.out.println("there is a error when init");
		}
		// Runs even when image loading failed, because that exception is caught and only printed.
		startMusic();
	}//endof loadresource method

	public void startMusic(){
		try
		{
			midiPlayer= Manager.createPlayer(
				"".getClass().getResourceAsStream("/sound1.mid"),
				"audio/midi");
	        // The player is realized before getControl is called, so its volume control can be
	        // looked up.
	        midiPlayer.realize();
	        
	    	// Set the audio volume.
			VolumeControl vc =
				(VolumeControl)((Controllable)midiPlayer).getControl(
					"VolumeControl");
			if(vc!=null){
				vc.setLevel(60);  // 0 to 100
	    	}
		}
	    
	catch (Exception ex){
	        ex.printStackTrace();
		}
	}
	public void toggleMusic() {
	    try{
		// With sound off, the player is closed and cleared so it never plays; any exception from
		// either branch is ignored.
		if(IntroScreen.soundOn==true){
		    if(midiPlayer!=null){
			midiPlayer.start();
		    }
		}
		else{
		    midiPlayer.close();
		    midiPlayer=null;
		}
	    }
	    catch(Exception aexc){ }
	}
	public void releaseResources()
	{
		logoImage=null;
		soundAskImage=null;
		bgImage=null;
		logoImages=null;
		logo51Image=null;
		logo52Image=null;
		midiPlayer=null;
	}
	
	public void drawScene(Graphics g)
	{
		g.setClip(0,0,g.getClipWidth(),g.getClipHeight());
		g.setColor(0);
		g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());

		g.drawImage(bgImage,screenWidth/2,screenHeight/2,Graphics.HCENTER|Graphics.VCENTER);
		int offsetX=0,offsetY=0;
		// Centres the 176x208 layout on wider screens, e.g. 240x320 gives offsets 32 and 56.
		if(screenWidth>176)
		{
			offsetX=(screenWidth-176)/2;
			offsetY=(screenHeight-208)/2;
		}

		for(int i=0;i<3;i++)
		{
			if(sequence[sequenceCount][i*2]!=-1)
			{

				int xpos;
				xpos=columnX[i]+offsetX;
				// Images 3 and 4 are pinned to the first and third column positions, whatever slot
				// they occupy.
				if(sequence[sequenceCount][i*2]==3)
					xpos=columnX[0]+offsetX;
				else if(sequence[sequenceCount][i*2]==4)
					xpos=columnX[2]+offsetX;

				switch(sequence[sequenceCount][i*2])
				{
					// The y value picks a frame of image 5: 18 draws logo51 at y 73, 15 draws
					// logoImages[5] centred at y 100, -2 draws logo52 at y 72, and 0 draws
					// nothing. shiftX moves the frames in columns 1 and 2 one pixel left.
					case 5:
						int[] shiftX={0,-1,-1};
						if(sequence[sequenceCount][i*2+1]==logo5Frames[0])
							g.drawImage(logo51Image,xpos+shiftX[i],73+offsetY,Graphics.TOP|Graphics.HCENTER);
						else if(sequence[sequenceCount][i*2+1]== logo5Frames[1] )
						{
							g.drawImage(logoImages[sequence[sequenceCount][i*2]],xpos,100+offsetY,Graphics.HCENTER|Graphics.VCENTER);
						}
						else if(sequence[sequenceCount][i*2+1]==logo5Frames[2])
							g.drawImage(logo52Image,xpos+shiftX[i], 72+offsetY,Graphics.TOP|Graphics.HCENTER);

						break;
					default:
						// Other images are centred at y value plus 100, e.g. a value of 16 draws
						// at y 116 on a 176-wide screen.
						g.drawImage(logoImages[sequence[sequenceCount][i*2]],xpos,sequence[sequenceCount][i*2+1]+100+offsetY,Graphics.HCENTER|Graphics.VCENTER);
				}
			}
		}
	}//endof drawscene method
}
