package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Меню игры: главный экран, настройки, экран с дополнительными пунктами,
 * текстовые экраны с прокруткой и всплывающие окна подтверждения.
 */
public final class MenuScreen2 {	

	// режимы
	public static final int MODE_IMODE = 0;
	public static final int MODE_IMODE600 = 6;
	public static final int MODE_IMODE706 = 7;
	
	// экраны
	private static final int SCREEN_MAIN   = 0; 	// главный
	private static final int SCREEN_OPTIONS   = 1; 	// настройки
	private static final int SCREEN_ALT = 2;
	private static final int SCREEN_ACTION   = 3; 	// экран с дополнительными пунктами
	
	private static final int SCREEN_ABOUT   = 4;
	private static final int SCREEN_RANKING   = 5;
	private static final int SCREEN_HELP   = 6;
	private static final int SCREEN_LEADERBOARD   = 7;
	private static final int SCREEN_PROMO = 8;
	
	// состояния
	public boolean opened = false;

	private int screen,			// номер экрана
				cursor;			// позиция выделенного элемента

	private int[][] screenTable;	// таблица с описанием экранов
									// 0 - на какой экран переходит если Exit
									// 1 - позиция пункта, ведущего на экран, в родительском меню
									// 2 - id тайтла заголовка
									// 3 - id тайтла левого софт-кея
									// 4 - id тайтла правого софт-кея
									// 5 - id текста, показываемого при входе на экран
									// (-1 - не показывать)
	private int[] mainItems; 		// список подменю
	// окошко с настройками
	private int[] optionItems;
	// дополнительные пункты
	private int[] actionItems;

	private int[] altItems; 
	
	private int scrollOffset,		// положение текста в окне
	scrollSpeed;		// скорость scroll'а
	private int pendingFirst = -1,		// команда Game на исполнение
		pendingSecond = -1;
	
	// для поп-апа
	private boolean popupShown;	// признак что открыто окно popup
	private int popupCode = -1;

	// id текста текущего окна
	private int popupItem = -1;

	// режим
	private int mode = -1;

    private String versionText;
	
	private int variant;
	private String inputText = null;
	
	// запоминаем состояние Game на время работы меню
	private int savedCursorX = -1,
		savedCursorY = -1,
		savedFlag = -1;

	private char[][] backBuffer = new char[248][85];
	
	
	// ------------------------------------
	public MenuScreen2() 
	{
		variant = 0;
		this.inputText = null;
		
		// вызов основных методов
		init();
	}
	
	// настройка
	public final void configure(int variant, String val, String versionTxt, boolean clipCursor)
	{
		this.versionText = versionTxt;
		this.inputText = val;
		
		switch(variant)
		{
		case 1:
			if(inputText != null && inputText.length() >0)
			{
				this.variant = 1;
				
				this.screenTable[SCREEN_ALT][3] = 16;
				this.screenTable[SCREEN_ALT][4] = 32;
				this.screenTable[SCREEN_ALT][5] = 26;
				
				break;
			}		
		case 2: // для др.сценариев
			
			this.variant = 2;
			
			this.screenTable[SCREEN_ALT][3] = 1024;
			this.screenTable[SCREEN_ALT][4] = -1;
			this.screenTable[SCREEN_ALT][5] = 141;
			
			break;
		// default
		default:
			this.variant = 0;
			break;
		}
		
		//  пункты настроек
		optionItems = new int[3];
		
		this.optionItems[0] = 14;
		this.optionItems[1] = 15;
		
		this.optionItems[2] = 8;
	}

	
	/**
	 * Инициализация таблиц
	 */
	private void init()
	{		
		screenTable = new int[10][6];

		// главный экран
		screenTable[SCREEN_MAIN][0] = -1;
		screenTable[SCREEN_MAIN][1] = -1;
		screenTable[SCREEN_MAIN][2] = 120;
		screenTable[SCREEN_MAIN][3] = 4;
		screenTable[SCREEN_MAIN][4] = 8;
		// чистим
		screenTable[SCREEN_MAIN][5] = -1; 
		
		// экран с настройками
		screenTable[SCREEN_OPTIONS][0] = SCREEN_MAIN;
		screenTable[SCREEN_OPTIONS][1] = 3;
		screenTable[SCREEN_OPTIONS][2] = 3;
		screenTable[SCREEN_OPTIONS][3] = 4;
		screenTable[SCREEN_OPTIONS][4] = 8;
		// чистим
		screenTable[SCREEN_OPTIONS][5] = -1;

		// экран с допами
		screenTable[SCREEN_ACTION][0] = SCREEN_MAIN;
		screenTable[SCREEN_ACTION][1] = 4;
		screenTable[SCREEN_ACTION][2] = 4;
		screenTable[SCREEN_ACTION][3] = 4;
		screenTable[SCREEN_ACTION][4] = 8;
		// чистим
		screenTable[SCREEN_ACTION][5] = -1;

		// about
		screenTable[SCREEN_ABOUT][0] = SCREEN_MAIN;
		screenTable[SCREEN_ABOUT][1] = 5;
		screenTable[SCREEN_ABOUT][2] = 5;
		screenTable[SCREEN_ABOUT][3] = 1024;
		screenTable[SCREEN_ABOUT][4] = -1;
		screenTable[SCREEN_ABOUT][5] = 0;

		screenTable[SCREEN_ALT][0] = SCREEN_MAIN;
		screenTable[SCREEN_ALT][1] = 6;
		screenTable[SCREEN_ALT][2] = 6;
		screenTable[SCREEN_ALT][3] = 1024;
		screenTable[SCREEN_ALT][4] = -1;
		screenTable[SCREEN_ALT][5] = 141;

		// экраны под экраном с допами
		screenTable[SCREEN_RANKING][0] = SCREEN_ACTION;
		screenTable[SCREEN_RANKING][1] = 0;
		screenTable[SCREEN_RANKING][2] = 148;
		screenTable[SCREEN_RANKING][3] = 1024;
		screenTable[SCREEN_RANKING][4] = -1;
		screenTable[SCREEN_RANKING][5] = 152;

		screenTable[SCREEN_HELP][0] = SCREEN_ACTION;
		screenTable[SCREEN_HELP][1] = 1;
		screenTable[SCREEN_HELP][2] = 149;
		screenTable[SCREEN_HELP][3] = 1024;
		screenTable[SCREEN_HELP][4] = -1;
		screenTable[SCREEN_HELP][5] = 153;

		screenTable[SCREEN_LEADERBOARD][0] = SCREEN_ACTION;
		screenTable[SCREEN_LEADERBOARD][1] = 2;
		screenTable[SCREEN_LEADERBOARD][2] = 150;
		screenTable[SCREEN_LEADERBOARD][3] = 1024;
		screenTable[SCREEN_LEADERBOARD][4] = -1;
		screenTable[SCREEN_LEADERBOARD][5] = 154;

		screenTable[SCREEN_PROMO][0] = SCREEN_ACTION;
		screenTable[SCREEN_PROMO][1] = 3;
		screenTable[SCREEN_PROMO][2] = 151;
		screenTable[SCREEN_PROMO][3] = 1024;
		screenTable[SCREEN_PROMO][4] = -1;
		screenTable[SCREEN_PROMO][5] = 155;

		this.buildOptionItems();
		
		//  пункты настроек
		optionItems = new int[3]; 

		this.optionItems[0] = 14;
		this.optionItems[1] = 15;

		this.optionItems[2] = 8;

		// ------------ actions
		this.actionItems = new int[6]; 

		// пункты, открывающие экраны 5..8
		this.actionItems[0] = 148;
		this.actionItems[1] = 149;
		this.actionItems[2] = 150;
		this.actionItems[3] = 151;
		// выход с подтверждением
		this.actionItems[4] = 16;
		// назад
		this.actionItems[5] = 8;

	}
	
	// режим
	public final void setMode(int mode) 
	{
		switch(mode)
		{
		case MODE_IMODE600:		
			this.mode = MODE_IMODE600;
			buildMainItems();
			break;
		case MODE_IMODE706:		
			this.mode = MODE_IMODE706;
			buildOptionItems();
			break;
		// по умолчанию
		default:				
			this.mode = MODE_IMODE;
			buildOptionItems();
			break;
		}
	}

	// главное меню без пункта 2
	private void buildMainItems() 
	{
		int quantity = 7;
		
		if(this.variant == 0)
		{
			quantity = 6;
		}
		
		mainItems = new int[quantity];
		
		this.mainItems[0] = 9;
		this.mainItems[1] = 1;
		this.mainItems[2] = 3;
		this.mainItems[3] = 4;
		this.mainItems[4] = 5;
		// будет переопределено
		this.mainItems[5] = 7;
		
		if(this.variant != 0)
		{
			this.mainItems[5] = 6;
			this.mainItems[6] = 7;
		}
		 
		this.screenTable[SCREEN_OPTIONS][1] = 2;
		this.screenTable[SCREEN_ACTION][1] = 3;
		this.screenTable[SCREEN_ABOUT][1] = 4;
		this.screenTable[SCREEN_ALT][1] = 5;
	}

	// полное главное меню
	private void buildOptionItems() 
	{	
		int quantity = 8;
		
		if(this.variant == 0)
		{
			quantity = 7;
		}
		
		mainItems = new int[quantity];

		this.mainItems[0] = 9;
		this.mainItems[1] = 1;
		this.mainItems[2] = 2;
		this.mainItems[3] = 3;
		this.mainItems[4] = 4;
		this.mainItems[5] = 5;
		// будет переопределено
		this.mainItems[6] = 7;

		if(this.variant != 0)
		{
			this.mainItems[6] = 6;
			this.mainItems[7] = 7;
		}
		
		this.screenTable[SCREEN_OPTIONS][1] = 3;
		this.screenTable[SCREEN_ACTION][1] = 4;
		this.screenTable[SCREEN_ABOUT][1] = 5;
		this.screenTable[SCREEN_ALT][1] = 6;
	}

	// вход
	public final void open() {
		if (opened) 
		{
			return;
		}
                       
		popupShown = false;

		// запоминаем состояние
		savedCursorX = Game.getInstance().leftSoftKey;
		savedCursorY = Game.getInstance().rightSoftKey;
		savedFlag = Game.getInstance().lineCount;

		// запоминаем экран
		 Game.getInstance().saveText(this.backBuffer);

		// переход на начальный экран
		enterScreen(SCREEN_MAIN);
		opened = true;
	}

	// выход
	public final void close() 
	{
		Game.sprites.clear();
		
		// восстанавливаем софт-кнопки
		 Game.getInstance().queueCommand(savedCursorX, savedCursorY);
		// восстанавливаем предыдущий экран
		 Game.getInstance().restoreText(this.backBuffer, 
				 savedFlag);
		
		// сброс
		savedFlag = 0;
		savedCursorX = -1;
		savedCursorY = -1;
		
		opened = false;
		Game.getInstance().refresh();
	}

	// апдейт
	public final void update(long delta) 
	{
		// если переход
		if ( Game.getInstance().hasPendingAction()) 
		{
			// завершаем переход
			 Game.getInstance().clearPending();
			if (pendingFirst >= 0) 
			{
				this.close();
				if (pendingSecond >= 0) 
				{
					Game.getInstance().openScreen(pendingFirst, pendingSecond);
				} 
				else 
				{
					Game.getInstance().openScreen(pendingFirst, -1);
				}
			}
		}
		Game.sprites.update(delta);
		
		if (scrollSpeed != 0) 
		{
			int lines = Game.getInstance().lineCount;
			int y = 0;

			if ((y + (lines * 10)) < 110) 
			{
				scrollSpeed = 0;
				return;
			}
		
			scrollOffset += scrollSpeed * delta;
			if (scrollOffset < 0) scrollOffset = 0;
			if (scrollOffset > ((y + (lines * 10)) - 110) << 8) {
				scrollOffset = ((y + (lines * 10)) - 110) << 8 ;
			}
		}
	}

	// рендеринг
	public final void paint(Graphics gc) 
	{
		if (Game.getInstance().busy && pendingFirst >= 0) 
		{
			return;
		}
		
		if (popupShown) 
		{
			 Game.getInstance().drawMenu(gc, '\0', 120, 
					 popupCode, (int[]) null, -1, popupItem);

			return;
		}

		// иначе разбираемся по экранам
		switch(screen) {
		case SCREEN_MAIN:
			paintMain(gc);
			break;
		case SCREEN_OPTIONS:
			paintOptions(gc);
			break;
		case SCREEN_ALT:
		case SCREEN_ABOUT:
		case SCREEN_RANKING:
		case SCREEN_HELP:
		case SCREEN_LEADERBOARD:
		case SCREEN_PROMO:
			paintPopup(gc, screenTable[screen][2], 135, 160);
			break;
		case SCREEN_ACTION:
			paintActions(gc);
			break;
		case SCREEN_PROMO + 1:
			paintAlt(gc);
			break;
		default:
			break;
		}

		Game.getInstance().drawOverlay(gc);

		if (versionText != null && screen == SCREEN_ABOUT) 
		{
			Game.getInstance().textStyle.drawText(
					gc, 
					new StringBuffer().append("v").append(versionText).toString(),
					Game.getInstance().getWidth() - 1, 
					Game.getInstance().getHeight() - 1,
					Graphics.RIGHT|Graphics.BOTTOM);
		}
	}

	private void paintActions(Graphics gc)
	{
		Game.getInstance().drawMenu(
		gc,  '\u0003',
		120,  // ширина
		this.screenTable[screen][2], actionItems, // список подменю
		cursor, -1);
	}

	private void paintAlt(Graphics gc) 
	{
		if(gc != null)
		{
			// проверка на массив
			if(screenTable != null)
			{
				// проверка на массив
				if(altItems != null)
				{
					Game.getInstance().drawMenu(
							gc, '\u0003', 
							120, screenTable[screen][2], 
							altItems, cursor, -1);
				}
			}
		}
	}

	private void paintMain(Graphics gc) 
	{	
		if(gc != null)
		{
			// проверка на массив
			if(screenTable != null)
			{
				if(mainItems != null)
				{
					Game.getInstance().drawMenu(
							gc, 
							'\u0003',
							120,  // ширина
							this.screenTable[screen][2], // заголовок
							mainItems, // список подменю
							cursor, -1);
				}
			}
		}
	}

	private void paintOptions(Graphics gc) 
	{
		String[] options = new String[optionItems.length];
		
		for (int k = 0; k < optionItems.length; k++) 
		{
			String suffix = new String();

			if(optionItems[k] == 14) 
			{

				if(Game.getInstance().settings.soundEnabled) 
				{
					suffix += Game.getInstance().getString(17);
				} 
				else 
				{
					suffix += Game.getInstance().getString(18);
				}
			} 
			else if (optionItems[k] == 15) 
			{
				if(Game.getInstance().settings.vibrationEnabled) 
				{
					suffix += Game.getInstance().getString(17);
				} 
				else 
				{
					suffix += Game.getInstance().getString(18);
				}		
			} 
			
			if (suffix.length() <= 0) 
			{
				options[k] = Game.getInstance().getString(optionItems[k]);
			} 
			else 
			{
				options[k] = new StringBuffer().append(
						Game.getInstance().getString(optionItems[k])).append(": ").
						append(suffix).toString();
			}
		}

		 Game.getInstance().drawMenu(gc, '\u0003', 120, 
				 3, options, this.cursor, -1);
	}

	// окно с прокручиваемым текстом
	private void paintPopup(Graphics gc, int titleId, int panelWidth, int panelHeight) 
	{
		// сохраняем область отсечения
		int x = gc.getClipX(); 
		int y = gc.getClipY();
		int w = gc.getClipWidth();
		int h = gc.getClipHeight();
		// центр
		int centerX = Game.getInstance().getWidth() >> 1;
		int centerY = Game.getInstance().getHeight() >> 1;
		// координаты
		int px = centerX - (panelWidth >> 1);
		int py = centerY - (panelHeight >> 1);

		int widthScroll = panelWidth - 10;
		int heightScroll = panelHeight - 28;
		
		// внутренняя рамка
		int centerCurrentY = py + 10 + 10;
		int centerCurrentX = centerX - (widthScroll >> 1);
		
		// область текста
		int lastWidth  = widthScroll - 2;
		int lastHeight = heightScroll - 10 - 10 - 2;

		int nativeCenterByY = centerCurrentY + 10 + 1;
		int nativeCenterByX = centerCurrentX + 1;

		// фрейм
		 Game.getInstance().drawWindow(gc, '\u0003', px, py, 
						 panelWidth, panelHeight, titleId);
		
		// ограничение сцены
		gc.setClip(nativeCenterByX, nativeCenterByY, 
				lastWidth, lastHeight);
			
		Game.getInstance().drawText(gc, popupItem, Game.getInstance().textStyle,
				widthScroll - 12, 10, centerX,
				nativeCenterByY + 1 - (scrollOffset >> 8),
				Graphics.TOP|Graphics.HCENTER);

		// возвращаем в исходное
        gc.setClip(x, y, w, h);
		
		// продолжаем рисовать разметку
       gc.setColor(0x9F0002);   // внутренняя рамка
       
       gc.drawRect(centerCurrentX, centerCurrentY, 
    		   widthScroll, heightScroll);

		// высота всего текста
		int linesTotal = 10 * Game.getInstance().lineCount;
		
		// текст не помещается - рисуем кнопки прокрутки
		if(linesTotal > lastHeight)
		{
			if (scrollSpeed < 0 && scrollOffset > 0) 
            {
               gc.setColor(0xFF1400);
            }

             gc.drawRect(centerCurrentX,
           		  centerCurrentY, 
            	          widthScroll,
            	          10);
             
            if (scrollSpeed < 0 && scrollOffset > 0) 
            {
               gc.setColor(0x9F0002);
            } 
            else 
            {
               gc.setColor(0xFF1400); // верхняя рамка
            }
    			
             gc.fillRect(centerCurrentX + 1,
            		 centerCurrentY + 1, 
            	         widthScroll - 2, 
            	         8);
             
            /*
              * Затем рисуем маркеры
         	  */
                
            if (scrollSpeed < 0 && scrollOffset > 0)
            {
            	 Game.sprites.drawLayer(gc, 29,
            	          0, 
            	          centerX,
            	          centerCurrentY + 5);
            }
            else if (scrollOffset > 0) 
            {
            	 Game.sprites.drawLayer(gc, 30,
            	          0, 
            	          centerX,
            	          centerCurrentY + 5);
            }
    			
            if (scrollSpeed > 0 && scrollOffset < ((linesTotal - lastHeight) << 8) )
            {
               gc.setColor(0xFF1400);
            } 
            else 
            {
               gc.setColor(0x9F0002);
            }

             gc.drawRect(centerCurrentX,
           		  centerCurrentY + heightScroll - 10, 
            	         widthScroll,
            	         10);
             
             if (scrollSpeed > 0 && scrollOffset < ((linesTotal - lastHeight) << 8) )
             {
                gc.setColor(0x9F0002);
             } 
             else 
             {
                gc.setColor(0xFF1400);
             }
     			
              gc.fillRect(centerCurrentX + 1,
             		 centerCurrentY + heightScroll - 10 + 1, 
             	         widthScroll - 2, 
             	         8);
              
             /*
               * Затем рисуем маркеры
          	  */
                 
             if (scrollSpeed > 0 && scrollOffset < ((linesTotal - lastHeight) << 8) )
             {
             	 Game.sprites.drawLayer(gc, 26,
             	          0, 
             	          centerX,
             	          centerCurrentY + heightScroll - 5);
             }
             else if (scrollOffset < ((linesTotal - lastHeight) << 8) ) 
             {
             	 Game.sprites.drawLayer(gc, 27,
            	          0, 
            	          centerX,
            	          centerCurrentY + heightScroll - 5);
             }
		}

	}

	// клавиши
	public final void onKey(int mask, int key) 
	{
        if( Game.getInstance().busy) 
        {
          return;
        }
                       
		if (popupShown) 
		{
			handlePopupKey(mask , key);
			return;
		}

		switch (screen) 
		{
		  case SCREEN_MAIN:
			if (key == 8) 
			{
				/*
				 * закрываем текущее
				 */
				close();
			}
			else if (key != 4 && (mask & 0x1020) == 0) 
			{
				moveCursor(mask, mainItems.length);
			}
			else 
			{
				selectMain();
			}
			
			Game.getInstance().clearKeys();
			Game.getInstance().refresh();
			
			break;
	      case SCREEN_OPTIONS:	
			if (key == 8) 
			{
				 Game.getInstance().settings.save();
				goBack();
			}
			else if (key != 4 && (mask & 0x1020) == 0) 
			{
				moveCursor(mask, optionItems.length);
			} 
			else 
			{
				toggleOption(mask, key);
			}
			
			break;
	      case SCREEN_ALT:
			if (key != 1024 && key != 8 && key != 32) 
			{
				if(variant == 1 && key == 16)
				{
					// переход на другое окно
					Game.getInstance().submitInput(inputText);
				}
				else
				{
					setScrollDirection(mask);
				}
			}
			else 
			{
				goBack();
			}
			break;
	      case SCREEN_ACTION:
			if (key == 8) 
			{
				goBack();
			} 
			else if (key != 4 && (mask & 0x1020) == 0) 
			{
				moveCursor(mask, actionItems.length);
			}
			else 
			{
				selectAction();
			}
			
			break;
	      case SCREEN_ABOUT:
	      case SCREEN_RANKING:
	      case SCREEN_HELP:
	      case SCREEN_LEADERBOARD:
	      case SCREEN_PROMO:
			if ((mask & 0x1000) <= 0 && (mask & 0x20) <= 0 && key != 1024 && key != 8) 
			{
				setScrollDirection(mask);
			}
			else 
			{
				goBack();
			}
			break;
	      default:
			break;
		}
		
		Game.getInstance().refresh();
	}

	// клавиши во всплывающем окне
	private void handlePopupKey(int mask, int key)
	{
		 if(key == 16) 
		 {
			if(screen == SCREEN_MAIN) 
			{
				switch(mainItems[cursor]) 
				{	
				  case 1:
					popupShown = false;
					pendingFirst = 0;
					pendingSecond = 7;
					Game.getInstance().beginTransition(0, 8, 66);
						
					break;
	
				 case 2:
					popupShown = false;
					pendingSecond = -1;
					pendingFirst = 6;
					Game.getInstance().beginTransition(0, 8, 66);
					break;
					
				 case 7:
					popupShown = false;
					Game.getInstance().quit();
					break;
				}
			} 
			/*
			 * если подтвержден выход
			 */
			else if(screen == SCREEN_ACTION && actionItems[cursor] == 16) 
			{
				popupShown = false;
				pendingSecond = -1;
				pendingFirst = 7;			
				Game.getInstance().beginTransition(0, 8, 66);
			}	    	
		} 
		else if (key == 32 || key == 8) 
		{
			popupShown = false;
			// возвращаем софт-кнопки экрана
			 Game.getInstance().queueCommand(screenTable[screen][3], screenTable[screen][4]);
		}
		 
		 Game.getInstance().clearKeys();
		 Game.getInstance().refresh();
	}

	// курсор
	private void moveCursor(int mask, int total) 
	{	
		if ((mask & 0x2004) > 0) 
		{
			cursor = (cursor + total - 1) % total;
			Game.getInstance().queueCommand(8196);
		} 
		else if ((mask & 0x4100) > 0) 
		{
			cursor = (1 + cursor) % total;
			Game.getInstance().queueCommand(16640);
		}
	}

	private void setScrollDirection(int mask) 
	{
		if ((mask & 0x2004) > 0) 
		{
			scrollSpeed = -8;
		} 
		else if ((mask & 0x4100) > 0) 
		{
			scrollSpeed = 8;
		} 
		else 
		{
			scrollSpeed = 0;
		}
	}

	// активация доп экрана
	private void selectAction() 
	{
		switch(actionItems[cursor]) 
		{
		// назад
		case 8:
			goBack();
			break;
		// выход с предупреждением
		case 16:
			showPopup(104, 113);
			return;
		case 148:
			enterScreen(SCREEN_RANKING);
			return;
		case 149:
			enterScreen(SCREEN_HELP);
			return;
		case 150:
			enterScreen(SCREEN_LEADERBOARD);
			return;
		case 151:
			enterScreen(SCREEN_PROMO);
			return;
		default:
			break;
		}
	}

	// активация главного
	private void selectMain() 
	{
		switch(mainItems[cursor]) 
		{
			case 1:
				switch(mode) 
				{
				case MODE_IMODE:
					showPopup(104, 27);
					break;
				case MODE_IMODE600:
					showPopup(104, 112);
					break;
				case MODE_IMODE706:
					showPopup(104, 114);
					break;
				}
				return;
			case 2:
				showPopup(104, 27);
				switch(mode) 
				{
				case MODE_IMODE:
					showPopup(104, 27);
					break;
				case MODE_IMODE706:
					showPopup(104, 114);
					break;
				}
				return;
			// в меню настроек
			case 3:				
				enterScreen(SCREEN_OPTIONS);
				return;
			case 4:			
				enterScreen(SCREEN_ACTION);
				return;
			case 5:
				enterScreen(SCREEN_ABOUT);
				return;
			case 6:
				enterScreen(SCREEN_ALT);
				return;
			// выход с предупреждением
			case 7:
				showPopup(-1, 25);
				break;
			case 9:
				// закрываем меню
				close();
				return;
			case 10:
				return;
			default:
				break;
		}
	}

	private void toggleOption(int mask, int key) 
	{
		if ((mask & 0x1000) > 0 || (mask & 0x20) > 0 || key == 4) 
		{
			if(optionItems[cursor] == 14) 
			{
				 Game.getInstance().settings.soundEnabled = !Game.getInstance().settings.soundEnabled;
				Game.audio.setEnabled( Game.getInstance().settings.soundEnabled);
				if(Game.getInstance().settings.soundEnabled) 
				{
					Game.audio.playSound(1083);
				}
			} 
			else if (optionItems[cursor] == 15) 
			{
					 Game.getInstance().settings.vibrationEnabled = 
						 !Game.getInstance().settings.vibrationEnabled;
				
					if( Game.getInstance().settings.vibrationEnabled) {
						 Game.getInstance().vibrate();
					}
			} 
			else if (optionItems[cursor] == 8) 
			{
				 Game.getInstance().settings.save();
				goBack();
			}
			
			Game.getInstance().queueCommand(4128);
			Game.getInstance().clearKeys();
		}
	}

	// всплывающее окно
	private void showPopup(int softIndex, int titleIndex) 
	{
		popupShown = true;
		popupCode = softIndex;
		popupItem = titleIndex;
		 Game.getInstance().queueCommand(16, 32);
		 // показать текст
		 Game.getInstance().showText(titleIndex, Game.getInstance().textStyle, 116);
	}

	/**
	 * Вход в экран
	 * screenIndex - номер таблицы
	 */
	private void enterScreen(int screenIndex) 
	{				
		// сброс пиктограмм
		Game.sprites.clear();
		
		scrollOffset = 0;
		scrollSpeed = 0;
		pendingFirst = -1;
		pendingSecond = -1;
		cursor = 0; // положение курсора
		
		// установка активного экрана
		screen = screenIndex;
		// обновление заголовков Soft Keys
		 Game.getInstance().queueCommand(screenTable[screen][3], screenTable[screen][4]);

		// если текст задан
		if(screenTable[screen][5] >= 0) 
		{
			popupItem = screenTable[screen][5];
			
			 Game.getInstance().showText(screenTable[screen][5],
					  Game.getInstance().textStyle,
					  123);
		}
	
		Game.getInstance().refresh();
		Game.getInstance().clearKeys();
	}

	private void goBack() 
	{
		int backScreen = screenTable[screen][0];
		
		if (backScreen >= 0) 
		{
			// курсор возвращается на пункт, открывший этот экран
			int parentCursor = screenTable[screen][1];
			enterScreen(backScreen);
			cursor = parentCursor;
		}
	}
}
