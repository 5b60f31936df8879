/*
 * Runs a two-character tidying game inside one custom View. Across five phases, the active twin
 * walks to each item in turn, crouches to pick it up, carries it to a drop spot and stores it, and
 * then play passes to the other twin. onDraw is the loop: unless paused, it advances the timed
 * crouch/rise state machine, the active twin's walk and the other twin's side-step, then paints
 * the scene, items, twins and overlays and schedules the next frame about 32 ms later.
 * onTouchEvent only sets a destination and starts walking; arriving within a small tolerance
 * starts the pick or drop motion, and updateAction then awards points, advances task and ends the
 * phase. Positions are fractions of the view size, timers are wall-clock milliseconds shifted
 * across pauses, and progress, score and a top-five list live in SharedPreferences.
 */
package com.calnomex.lauralara;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/** View única para uma experiência fluida de toque, movimento e desenho. */
public class GameView extends View {
    /**
     * WALK plus the four crouch/rise states. isActing treats the last four as uninterruptible.
     * Each has a fixed duration in motionProgress and updateAction, and they run in two chains:
     * CROUCH_PICK → RISE_CARRY → IDLE and CROUCH_DROP → RISE_EMPTY → IDLE.
     */
    private enum Motion { IDLE, WALK, CROUCH_PICK, RISE_CARRY, CROUCH_DROP, RISE_EMPTY }

    /**
     * p is shared by every shape and bitmap draw, and its color, alpha, style and shadow change
     * call by call. Each drawing method therefore sets what it needs and puts back STROKE or
     * shadow changes afterwards. text is used only through label and center, which set its size,
     * alignment and color on each call.
     */
    private final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SharedPreferences prefs;
    /**
     * Voice resource ids waiting behind the clip now playing. The completion listener in
     * startVoice takes them one at a time from the front, and playVoice discards them.
     */
    private final ArrayDeque<Integer> voiceQueue = new ArrayDeque<>();
    /**
     * selected is 0 for Laura and 1 for Lara. task is both the index of the current item and the
     * count of items already stored, because items are stored in list order. phaseScore is cleared
     * per phase while score carries across phases. stepStream is the looping footstep stream id,
     * or 0 when none is playing.
     */
    private int score, phase, selected, task, phaseScore, soundStep, soundPick, soundPlace, soundBonus, soundFinish, stepStream;
    private boolean walking, carrying, finished, lauraFacingRight = true, laraFacingRight = true;
    private boolean paused, voicePausedByGame;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis. resumeGame pushes them forward by the
     * paused time so that timed motions and banners do not expire during a pause.
     */
    private long pausedAt, motionStarted, messageUntil, bonusUntil;
    /**
     * One-shot guards so that each instruction or praise line is voiced at most once per phase.
     * resetPhase clears them.
     */
    private boolean pickupInstructionSpoken, destinationInstructionSpoken, storedPraiseSpoken, lauraTurnSpoken, laraTurnSpoken;
    /**
     * Horizontal distance each twin has walked, in view-width fractions. Every 0.027 advances the
     * walk-cycle frame in updateMovement and avatarFrame.
     */
    private float lauraWalkDistance, laraWalkDistance;
    /**
     * Positions are fractions of view width. destination is the target of the active twin only.
     */
    private float lauraX = .25f, laraX = .37f, destination = .25f, pulse;
    /**
     * State for the inactive twin's automatic side-step, set by ensureTwinsSideBySide and advanced
     * by updateCompanionMovement.
     */
    private boolean companionMoving, companionIsLaura;
    private float companionDestination;
    private Motion motion = Motion.IDLE;
    /**
     * Banner text, drawn by onDraw only while the current time is before messageUntil.
     */
    private String feedback = "";
    private SoundPool sounds;
    private MediaPlayer voicePlayer;
    private final ArrayList<Item> items = new ArrayList<>();
    private final String[] phaseNames = {"Organizando o quarto", "Mãos sempre limpas", "Aprendendo a comer sozinha", "Escovar os dentes", "Hora da lição de casa"};
    private final String[] phaseGoals = {"Vamos deixar o quarto bem organizado!", "Lave as mãos depois da sujeira e antes de comer!", "Prato, colher e copo: você consegue sozinha!", "Depois da refeição, é hora de escovar os dentes!", "Organize os materiais e faça a lição com atenção!"};
    /**
     * One row per phase, and the row length sets how many items that phase has: 9 in phase 0 and 5
     * in each of the others. The rows of values, routineSprite and the position tables in
     * resetPhase are indexed by the same slot, so they need at least as many entries.
     */
    private final String[][] objectNames = {{"ursinho","bola","livro","carrinho","blocos","boneca","quebra-cabeça","tambor","avião"},{"roupa suja","sabonete","toalha","sabonete antes da refeição","toalha limpa"},{"maçã","prato saudável","colher","copo","guardanapo"},{"escova","pasta de dentes","copo","toalha","escova da irmã"},{"caderno","lápis","borracha","livro da escola","lápis de cor"}};
    /**
     * Cell index in the 4×3 routineObjects sheet for each phase and slot. The phase-0 row is empty
     * because phase 0 draws from the realToys sheet instead.
     */
    private final int[][] routineSprite = {{},{0,1,2,1,2},{3,4,5,6,2},{7,8,6,2,7},{9,10,11,9,10}};
    /**
     * Points for storing the item at index task, per phase. For example, storing the third item of
     * phase 2 gives values[2][2] = 200.
     */
    private final int[][] values = {{100,60,80,70,90,110,120,100,130},{80,100,120,100,150},{120,180,200,150,220},{100,150,250,180,300},{150,200,300,250,500}};
    /**
     * Item colors are taken cyclically by index (i % 5).
     */
    private final int[] itemColors = {0xffc88752,0xffef6f6c,0xff5bc0be,0xff7b6fd0,0xffffc857};
    private Bitmap avatars, lauraSprites, laraSprites, lauraCarry, laraCarry, lauraWalk6, laraWalk6, lauraPlace3, laraPlace3, lauraPick4, laraPick4, twinsHug, room, washRoom, diningRoom, teethRoom, studyRoom, routineObjects, realToys;

    /**
     * Loads every bitmap and audio sample up front, then either restores saved progress or starts
     * phase 0.
     */
    public GameView(Context c) {
        super(c);
        // A software layer is used because the drawing code puts setShadowLayer on shapes and
        // bitmaps, which hardware-accelerated canvases on older Android versions only render for
        // text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // score starts at 0 but is replaced by the saved value when restoreProgress finds saved
        // progress.
        prefs = c.getSharedPreferences("sapeca", Context.MODE_PRIVATE); score = 0;
        avatars = load(R.drawable.avatares_realistas); lauraSprites = load(R.drawable.laura_sprites); laraSprites = load(R.drawable.lara_sprites); lauraCarry = load(R.drawable.laura_carry); laraCarry = load(R.drawable.lara_carry); lauraWalk6 = load(R.drawable.laura_walk6); laraWalk6 = load(R.drawable.lara_walk6); lauraPlace3 = load(R.drawable.laura_place3); laraPlace3 = load(R.drawable.lara_place3); lauraPick4 = load(R.drawable.laura_pick4); laraPick4 = load(R.drawable.lara_pick4); twinsHug = load(R.drawable.gemeas_abraco); room = load(R.drawable.quarto);
        washRoom = load(R.drawable.cenario_lavar_maos); diningRoom = load(R.drawable.cenario_alimentacao); teethRoom = load(R.drawable.cenario_escovar_dentes); studyRoom = load(R.drawable.cenario_licao_casa); routineObjects = load(R.drawable.objetos_rotina); realToys = load(R.drawable.brinquedos_reais);
        // initAudio must run before restoreProgress or resetPhase, because resetPhase immediately
        // calls playVoice and queueVoice.
        initAudio(c); text.setTypeface(Typeface.create("sans-serif", Typeface.BOLD)); if(!restoreProgress())resetPhase();
    }

    /**
     * Builds a SoundPool of at most four simultaneous streams with game/sonification attributes.
     * The five samples load asynchronously, so their ids exist at once but can only be heard after
     * loading completes.
     */
    private void initAudio(Context c) {
        AudioAttributes a = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        sounds = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(a).build();
        soundStep=sounds.load(c,R.raw.passos_meninas,1); soundPick=sounds.load(c,R.raw.pegar,1); soundPlace=sounds.load(c,R.raw.colocar,1); soundBonus=sounds.load(c,R.raw.bonus,1); soundFinish=sounds.load(c,R.raw.conclusao,1);
    }
    /**
     * Plays a sample once (loop 0) at 72% volume on both channels and normal rate. It does nothing
     * without a pool or with id 0.
     */
    private void playEffect(int id){ if(sounds!=null&&id!=0)sounds.play(id,.72f,.72f,1,0,1f); }
    /**
     * Stops any previous footstep loop first, so that only one exists, then starts an endless loop
     * (-1) at 52% volume and remembers its stream id for stopFootsteps.
     */
    private void startFootsteps(){ stopFootsteps(); if(sounds!=null&&soundStep!=0)stepStream=sounds.play(soundStep,.52f,.52f,1,-1,1f); }
    /**
     * Resetting stepStream to 0 makes repeated calls harmless no-ops.
     */
    private void stopFootsteps(){ if(sounds!=null&&stepStream!=0){sounds.stop(stepStream); stepStream=0;} }
    /**
     * Interrupting playback: stops and releases the current clip, drops everything queued, then
     * starts id. queueVoice is the non-interrupting variant.
     */
    private void playVoice(int id){ if(voicePlayer!=null){voicePlayer.stop();voicePlayer.release();} voicePlayer=null; voiceQueue.clear(); startVoice(id); }
    /**
     * MediaPlayer.create returns null when the clip cannot be prepared; nothing plays then and the
     * queue is left untouched. On completion the player is released, the field is cleared only if
     * it still points to that same player, and the next queued id, if any, is started, so a queue
     * drains one clip at a time.
     */
    private void startVoice(int id){ voicePlayer=MediaPlayer.create(getContext(),id); if(voicePlayer!=null){ voicePlayer.setVolume(.92f,.92f); voicePlayer.setOnCompletionListener(mp->{mp.release(); if(voicePlayer==mp)voicePlayer=null; if(!voiceQueue.isEmpty())startVoice(voiceQueue.removeFirst());}); voicePlayer.start(); }}
    /**
     * Appends id behind the clip that is playing; otherwise it starts id right away.
     */
    private void queueVoice(int id){ if(voicePlayer!=null&&voicePlayer.isPlaying())voiceQueue.addLast(id); else startVoice(id); }

    private void speakEnvironmentComplete(){ playVoice(R.raw.novo_audio_ambiente); }

    /**
     * Opening line per phase. Any phase other than 0–3 uses the phase-4 clip. The two selectors
     * below follow the same mapping.
     */
    private int phaseIntroductionAudio(){
        return phase==0?R.raw.fala_01:phase==1?R.raw.fala_09:phase==2?R.raw.fala_13:phase==3?R.raw.fala_16:R.raw.fala_19;
    }
    private int destinationInstructionAudio(){
        return phase==0?R.raw.fala_03:phase==1?R.raw.fala_10:phase==2?R.raw.fala_14:phase==3?R.raw.fala_17:R.raw.fala_20;
    }
    private int phaseCompleteAudio(){
        return phase==0?R.raw.fala_08:phase==1?R.raw.fala_12:phase==2?R.raw.fala_15:phase==3?R.raw.fala_18:R.raw.fala_21;
    }
    /**
     * Assumes every resource decodes to a BitmapDrawable; the cast fails for any other drawable
     * type.
     */
    private Bitmap load(int id) { return ((BitmapDrawable) getResources().getDrawable(id, null)).getBitmap(); }
    /**
     * Rebuilds the item list for the current phase and puts every per-phase flag, both twins'
     * positions and facing, and the banner back to a phase start. selected, score and the walk
     * distances are kept.
     */
    private void resetPhase() { items.clear(); task=0; carrying=false; finished=false; phaseScore=0;
        // Per-phase horizontal (xs) and vertical (ys) spots as view fractions, one per slot.
        // Drawing places loose items on the floor line from looseObjectBaseY rather than Item.y.
        float[][] xs = {{.57f,.44f,.69f,.32f,.76f,.22f,.51f,.63f,.39f},{.40f,.50f,.60f,.32f,.68f},{.32f,.43f,.54f,.26f,.62f},{.34f,.45f,.56f,.27f,.64f},{.33f,.44f,.55f,.25f,.63f}}, ys={{.67f,.62f,.70f,.68f,.61f,.60f,.73f,.58f,.72f},{.69f,.66f,.71f,.73f,.68f},{.69f,.72f,.67f,.74f,.70f},{.70f,.67f,.72f,.74f,.69f},{.69f,.72f,.67f,.74f,.70f}};
        // Color cycles through itemColors, so slot 6 gets itemColors[1].
        for(int i=0;i<objectNames[phase].length;i++) items.add(new Item(xs[phase][i],ys[phase][i],itemColors[i%itemColors.length],objectNames[phase][i]));
        // The phase intro plays first and fala_02 is queued behind it. pickupInstructionSpoken is
        // then marked, so the tap near an item in onTouchEvent does not repeat fala_02.
        lauraX=.24f; laraX=.34f; destination=lauraX; walking=false; motion=Motion.IDLE; companionMoving=false; lauraFacingRight=true; laraFacingRight=true; bonusUntil=0; pickupInstructionSpoken=false; destinationInstructionSpoken=false; storedPraiseSpoken=false; lauraTurnSpoken=false; laraTurnSpoken=false; voiceQueue.clear(); showMessage("Toque na "+current().name+" indicada pela seta.", 3200); playVoice(phaseIntroductionAudio()); queueVoice(R.raw.fala_02); pickupInstructionSpoken=true; invalidate(); }
    /**
     * Returns false when nothing was saved. Otherwise it clamps phase to 0–4 and calls resetPhase,
     * which also starts the intro voice. It then overwrites the fresh state with saved values,
     * clamping task to 0..item count and selected to 0–1. Because items are stored in order, the
     * first task items are marked stored; for example, a saved task of 3 marks items 0–2 and makes
     * item 3 current. Carrying is kept only if an item remains. Any motion in progress resumes as
     * IDLE with no walk pending.
     */
    private boolean restoreProgress(){ if(!prefs.getBoolean("progress_saved",false))return false; phase=Math.max(0,Math.min(4,prefs.getInt("progress_phase",0))); resetPhase(); score=prefs.getInt("progress_score",score); phaseScore=prefs.getInt("progress_phase_score",0); task=Math.max(0,Math.min(items.size(),prefs.getInt("progress_task",0))); for(int i=0;i<task;i++)items.get(i).stored=true; selected=Math.max(0,Math.min(1,prefs.getInt("progress_selected",0))); lauraX=prefs.getFloat("progress_laura_x",.24f); laraX=prefs.getFloat("progress_lara_x",.34f); carrying=prefs.getBoolean("progress_carrying",false)&&task<items.size(); finished=prefs.getBoolean("progress_finished",false); walking=false; paused=false; motion=Motion.IDLE; destination=activeX(); feedback="Jogo retomado do ponto em que você parou."; messageUntil=System.currentTimeMillis()+2800; return true; }
    /**
     * Writes the full progress snapshot plus the plain "score" key in one asynchronous apply. Walk
     * distances, motion state and timers are not saved, which is why restoreProgress resumes as
     * IDLE.
     */
    public void saveProgress(){ stopFootsteps(); prefs.edit().putBoolean("progress_saved",true).putInt("progress_phase",phase).putInt("progress_score",score).putInt("progress_phase_score",phaseScore).putInt("progress_task",task).putInt("progress_selected",selected).putFloat("progress_laura_x",lauraX).putFloat("progress_lara_x",laraX).putBoolean("progress_carrying",carrying).putBoolean("progress_finished",finished).putInt("score",score).apply(); }
    /**
     * Idempotent. The voice is paused only if it was actually playing, and voicePausedByGame
     * records that, so resumeGame restarts only what it paused. autoPause suspends every SoundPool
     * stream, and progress is saved at this point.
     */
    public void pauseGame(){ if(paused)return; paused=true; pausedAt=System.currentTimeMillis(); stopFootsteps(); if(voicePlayer!=null&&voicePlayer.isPlaying()){voicePlayer.pause();voicePausedByGame=true;} if(sounds!=null)sounds.autoPause(); saveProgress(); invalidate(); }
    /**
     * Shifts every deadline by the pause length d so that timed motions continue where they
     * stopped. For example, a drop that was 500 ms in when a 10 s pause began is again 500 ms in
     * afterwards, with 800 ms left. The footstep loop was stopped and forgotten, so it is
     * restarted if the twin was walking.
     */
    public void resumeGame(){ if(!paused)return; long d=System.currentTimeMillis()-pausedAt; motionStarted+=d; messageUntil+=d; bonusUntil+=d; paused=false; if(voicePausedByGame&&voicePlayer!=null){voicePlayer.start();voicePausedByGame=false;} if(sounds!=null)sounds.autoResume(); if(walking)startFootsteps(); messageUntil=System.currentTimeMillis()+1800; feedback="Vamos continuar a missão!"; invalidate(); }
    /**
     * Clamps to the last item, so that after the final store (task equals the item count) drawing
     * code still gets a valid item instead of an index error.
     */
    private Item current() { return items.get(Math.min(task, items.size()-1)); }
    private float activeX() { return selected==0?lauraX:laraX; } private void setActiveX(float v){ if(selected==0)lauraX=v; else laraX=v; }

    /**
     * Frame loop. The update steps are skipped while paused, but drawing and rescheduling
     * continue. The draw order sets the layering: background, loose items, placed items, the chest
     * lip (phase 0), the banner, the twins with any carried item, the guide arrow, the HUD, and
     * finally the finish, bonus and pause overlays on top.
     */
    @Override protected void onDraw(Canvas c) {
        int w=getWidth(), h=getHeight(); if(!paused){ updateAction(); updateMovement(); updateCompanionMovement(); }
        // The item at index task is skipped while carrying, because drawAvatar draws it in the
        // twin's hands.
        drawScene(c,w,h); for(int i=0;i<items.size();i++) if(!items.get(i).stored&&!(carrying&&i==task)) drawObject(c,items.get(i),w,h,i); drawDestination(c,w,h); drawPlacedObjects(c,w,h); if(phase==0) drawChestFrontLip(c,w,h); float feetY=h*avatarFeetRatio();
        if(System.currentTimeMillis()<messageUntil){ text.setShadowLayer(7,0,2,Color.WHITE); center(c,feedback,w*.5f,h*.160f,h*.030f,0xff274a4d); text.clearShadowLayer(); }
        // pulse drives the arrow bounce and the bonus star scale. postInvalidateDelayed(32) keeps
        // roughly 31 frames per second even when nothing changes.
        drawAvatar(c,lauraX*w,feetY,true,selected==0,h); drawAvatar(c,laraX*w,feetY,false,selected==1,h); drawGuide(c,w,h); drawHeader(c,w,h); drawPauseButton(c,w,h); drawAvatarSelector(c,w,h); if(finished) drawFinish(c,w,h); drawBonus(c,w,h); if(paused) drawPausedOverlay(c,w,h); pulse+=.10f; postInvalidateDelayed(32);
    }

    /**
     * Moves the active twin one step toward destination per frame. It stays put while she is not
     * walking, after the phase has finished, or during a crouch/rise motion.
     */
    private void updateMovement(){
        if(!walking||finished||isActing()){return;}
        // Base step is 0.0135 of width per frame when more than 0.10 away, and 0.0105 when closer.
        float x=activeX(), delta=destination-x, base=Math.abs(delta)>.10f?.0135f:.0105f;
        float distance=selected==0?lauraWalkDistance:laraWalkDistance;
        // A velocidade acompanha o quadro atual do ciclo de seis passos.
        int frame=(int)(distance/.027f)%6;
        // Stride multipliers per walk frame, averaging about 0.94. For example, a distance of 0.06
        // gives frame 2 (0.06 / 0.027 = 2.2), so the step is 0.0135 × 1.08 ≈ 0.0146.
        float[] walkCadence={.58f,.78f,1.08f,1.28f,1.12f,.82f};
        float speed=base*walkCadence[frame];
        // Snaps onto the destination once it is within one step, so the twin never overshoots. For
        // example, 0.008 away at step 0.0061 takes one more step, and the remaining 0.0019 then
        // snaps. Arrival ends the walk and the footsteps before arrived decides whether to pick or
        // drop. Otherwise the step is added to the walked distance, which advances the animation
        // frame.
        if(Math.abs(delta)<=speed){setActiveX(destination); walking=false; stopFootsteps(); motion=Motion.IDLE; arrived();}
        else{setActiveX(x+Math.signum(delta)*speed); if(selected==0)lauraWalkDistance+=speed; else laraWalkDistance+=speed;}
    }

    /**
     * Empty-handed within 0.035 of the current item: she turns toward it and crouches to pick it
     * up; for the doll on the bed the facing is reversed. Carrying within 0.035 of the drop
     * stance: she faces right and starts the drop. Any other arrival just leaves her standing. The
     * spacing check runs first, so the other twin starts stepping aside at the same time.
     */
    private void arrived(){ ensureTwinsSideBySide(); Item item=current(); if(!carrying&&Math.abs(activeX()-item.x)<.035f){ boolean right=item.x>=activeX(); if(isBedDoll())right=!right; if(selected==0)lauraFacingRight=right; else laraFacingRight=right; startMotion(Motion.CROUCH_PICK); showMessage(isBedDoll()?"Estendendo os braços até a boneca na cama...":"Abaixando para pegar o(a) "+item.name+"...",1800); }
        else if(carrying&&Math.abs(activeX()-destinationApproachX())<.035f){ if(selected==0)lauraFacingRight=true; else laraFacingRight=true; startMotion(Motion.CROUCH_DROP); showMessage("Estendendo os braços para guardar no lugar correto...",1800); }}

    // Quando as gêmeas ficam próximas demais, a outra se afasta até a distância mínima.
    private void ensureTwinsSideBySide(){
        // gap is the minimum distance between the twins, 0.095 of view width.
        float active=activeX(), other=selected==0?laraX:lauraX, gap=.095f;
        if(Math.abs(active-other)>=gap)return;
        // The other twin is placed toward the screen center. For example, an active twin at 0.80
        // with the other at 0.85 sends the other to 0.705, and an active twin at 0.30 sends her to
        // 0.395. The result is clamped to the walkable band 0.07–0.92.
        float target=active>.5f?active-gap:active+gap;
        target=Math.max(.07f,Math.min(.92f,target));
        companionDestination=target; companionIsLaura=(selected!=0); companionMoving=true;
    }
    /**
     * Walks the inactive twin to companionDestination: 0.0105 per frame when farther than 0.045,
     * then 0.0075, snapping on the last step. It also runs while the active twin is crouching,
     * because onDraw calls it regardless of isActing. Facing and walked distance are updated so
     * that drawAvatar animates her walking.
     */
    private void updateCompanionMovement(){
        if(!companionMoving)return; float x=companionIsLaura?lauraX:laraX, delta=companionDestination-x;
        float speed=Math.abs(delta)>.045f?.0105f:.0075f;
        if(Math.abs(delta)<=speed){ if(companionIsLaura)lauraX=companionDestination; else laraX=companionDestination; companionMoving=false; }
        else{ float nx=x+Math.signum(delta)*speed; if(companionIsLaura){lauraX=nx; lauraFacingRight=delta>0; lauraWalkDistance+=speed;} else {laraX=nx; laraFacingRight=delta>0; laraWalkDistance+=speed;} }
    }
    /**
     * Restarts the motion clock and cancels any walk. The footsteps are stopped here because the
     * motion replaces walking.
     */
    private void startMotion(Motion m){ motion=m; motionStarted=System.currentTimeMillis(); walking=false; stopFootsteps(); }
    private boolean isActing(){ return motion==Motion.CROUCH_PICK||motion==Motion.RISE_CARRY||motion==Motion.CROUCH_DROP||motion==Motion.RISE_EMPTY; }
    /**
     * Advances the crouch/rise chain when the motion's time has elapsed; the thresholds match the
     * durations in motionProgress. The pick completes at 650 ms, giving 10 points, the pick sound
     * and, once per phase, the destination instruction.
     */
    private void updateAction(){ long elapsed=System.currentTimeMillis()-motionStarted; if(motion==Motion.CROUCH_PICK&&elapsed>=650){carrying=true; addPoints(10); playEffect(soundPick); if(!destinationInstructionSpoken){destinationInstructionSpoken=true; queueVoice(destinationInstructionAudio());} startMotion(Motion.RISE_CARRY);}
        else if(motion==Motion.RISE_CARRY&&elapsed>=1050){motion=Motion.IDLE; showMessage("Muito bem! Agora toque no local indicado para guardar.",3500);}
        else if(motion==Motion.CROUCH_DROP&&elapsed>=1300){Item item=current(); item.stored=true; carrying=false; playEffect(soundPlace); if(!storedPraiseSpoken){storedPraiseSpoken=true; if(phase==0)queueVoice(R.raw.fala_04);} int earned=values[phase][task]; addPoints(earned); feedback="Parabéns! "+capitalize(item.name)+" guardado: +"+earned+" pontos!"; messageUntil=System.currentTimeMillis()+2800; task++; if(task%3==0){addPoints(500); playEffect(soundBonus); bonusUntil=System.currentTimeMillis()+2400; feedback="BÔNUS DE ORGANIZAÇÃO: +500 PONTOS!"; messageUntil=bonusUntil;} startMotion(Motion.RISE_EMPTY);}
        else if(motion==Motion.RISE_EMPTY&&elapsed>=620){motion=Motion.IDLE; if(task>=items.size()){addPoints(100*phase+150); if(phase==4)saveRanking(score); finished=true; playEffect(soundFinish); if(phase==0)playVoice(phaseCompleteAudio()); else if(phase<4)speakEnvironmentComplete(); else{speakEnvironmentComplete(); voiceQueue.addLast(R.raw.fala_23);}} else{selected=1-selected; destination=activeX(); if(selected==0&&!lauraTurnSpoken){lauraTurnSpoken=true; queueVoice(R.raw.fala_05);} else if(selected==1&&!laraTurnSpoken){laraTurnSpoken=true; queueVoice(R.raw.fala_06);} showMessage("Agora é a vez da "+(selected==0?"Laura":"Lara")+"! Procure o(a) "+current().name+".",3000);}}
    }

    /**
     * Stretches the phase's background over the whole view, then darkens the bottom quarter with a
     * roughly 7% black band.
     */
    private void drawScene(Canvas c, int w, int h) { Bitmap scene; if(phase==0)scene=room; else if(phase==1)scene=washRoom; else if(phase==2)scene=diningRoom; else if(phase==3)scene=teethRoom; else scene=studyRoom; p.setAlpha(255); p.setColor(Color.WHITE); c.drawBitmap(scene,null,new Rect(0,0,w,h),p); p.setColor(0x12000000); c.drawRect(0,h*.75f,w,h,p); }
    private void drawKitchen(Canvas c,int w,int h){p.setColor(0xfff8f1df);c.drawRoundRect(w*.04f,h*.20f,w*.34f,h*.56f,25,25,p);p.setColor(0xff86c9c4);c.drawRect(w*.05f,h*.43f,w*.33f,h*.56f,p);p.setColor(0xffefe7d3);c.drawRoundRect(w*.63f,h*.25f,w*.96f,h*.57f,22,22,p);p.setColor(0xff92d0cc);c.drawRect(w*.62f,h*.48f,w*.97f,h*.58f,p);}
    private void drawPark(Canvas c,int w,int h){float[]t={.12f,.82f};for(float x:t){p.setColor(0xff4c913f);c.drawCircle(w*x,h*.34f,h*.17f,p);p.setColor(0xff775037);c.drawRect(w*x-h*.025f,h*.36f,w*x+h*.025f,h*.6f,p);}p.setColor(0xff6cc4da);c.drawOval(w*.38f,h*.26f,w*.62f,h*.47f,p);}
    private void drawSchool(Canvas c,int w,int h){p.setColor(0xfffffaea);c.drawRoundRect(w*.06f,h*.20f,w*.94f,h*.58f,24,24,p);p.setColor(0xff36766d);c.drawRoundRect(w*.30f,h*.25f,w*.70f,h*.49f,18,18,p);center(c,"AMIZADE",w*.5f,h*.39f,h*.055f,Color.WHITE);}
    /**
     * Fifteen evenly spaced circles cycling the five item colors, with every other one 15 px
     * lower.
     */
    private void drawParty(Canvas c,int w,int h){for(int i=0;i<15;i++){p.setColor(itemColors[i%5]);c.drawCircle((i+.5f)*w/15,h*.22f+(i%2)*15,h*.022f,p);}p.setColor(0xfffff7e1);c.drawOval(w*.68f,h*.32f,w*.91f,h*.59f,p);center(c,"FESTA",w*.795f,h*.47f,h*.05f,0xffef6f6c);}    

    /**
     * The score badge sits just left of the pause button that drawPauseButton paints at the top
     * right.
     */
    private void drawHeader(Canvas c, int w, int h) { String title="LAURA & LARA  •  "+phaseNames[phase]; float size=h*.034f; text.setShadowLayer(7,0,2,Color.WHITE); label(c,title,w*.035f,h*.075f,size,0xff274a4d); text.clearShadowLayer(); /* Topo direito reservado para o botão de pausa. */ p.setColor(0xefffffff); c.drawRoundRect(w*.85f,h*.048f,w*.932f,h*.108f,15,15,p); center(c,"★"+score,w*.891f,h*.088f,h*.025f,0xffe18b16); }
    /**
     * Picks one sheet and cell from the twin's state. The pick sheet (4×1) is used during
     * CROUCH_PICK and the first 62% of RISE_CARRY, and the place sheet (3×1) during the drop and
     * the rise after it. The six-frame walk sheet (3×2) is used when walking empty-handed or
     * side-stepping, the carry sheet (4×1) when walking with the item, and otherwise the
     * eight-cell base sheet (4×2). The figure is 45% of view height, and the per-frame offset
     * tables shift each cell to line it up with the feet line y. A carried item rises by
     * smoothstep from its floor spot to the hands, and during the drop it moves to its stored spot
     * after the first 14%.
     */
    private void drawAvatar(Canvas c,float x,float y,boolean laura,boolean active,int viewHeight){boolean mirrorCompanion=companionMoving&&laura==companionIsLaura;boolean moving=(active&&walking)||((active&&motion==Motion.WALK)||mirrorCompanion);boolean moveCarry=active&&carrying&&moving;boolean moveWalk=moving&&(!active||!carrying);boolean bedPickup=active&&isBedDoll()&&(motion==Motion.CROUCH_PICK||motion==Motion.RISE_CARRY);boolean nearStand=active&&motion==Motion.RISE_CARRY&&motionProgress()>=.62f;boolean dropping=active&&(motion==Motion.CROUCH_DROP||motion==Motion.RISE_EMPTY);boolean userPickupFullFlow=active&&(motion==Motion.CROUCH_PICK||(motion==Motion.RISE_CARRY&&!nearStand));Bitmap sheet=userPickupFullFlow?(laura?lauraPick4:laraPick4):dropping?(laura?lauraPlace3:laraPlace3):moveWalk?(laura?lauraWalk6:laraWalk6):moveCarry?(laura?lauraCarry:laraCarry):(laura?lauraSprites:laraSprites);int cols=(moveWalk||dropping)?3:4,rows=(moveCarry||dropping||userPickupFullFlow)?1:2;float pickupProgress=userPickupFullFlow?motionProgress():0f;float placeProgress=dropping?motionProgress():0f;int userPick=motion==Motion.CROUCH_PICK?(pickupProgress<.48f?0:1):pickupProgress<.18f?1:pickupProgress<.62f?2:3;int bedPick=bedPickup?(motion==Motion.CROUCH_PICK?2:(pickupProgress<.62f?2:3)):userPick;int placeFrame=userPickupFullFlow?bedPick:motion==Motion.RISE_EMPTY?(placeProgress<.34f?2:placeProgress<.68f?1:0):placeProgress<.34f?0:placeProgress<.68f?1:2;int frame=dropping||userPickupFullFlow?placeFrame:avatarFrame(active||mirrorCompanion,moveCarry,moveWalk,laura);Rect src=frameRect(sheet,frame,cols,rows); float h=viewHeight*.45f; float w=src.width()*h/src.height(); RectF dst=new RectF(x-w/2,y-h,x+w/2,y);if(userPickupFullFlow){float[]upDrop={0f,.109f,.109f,0f};dst.offset(0,upDrop[placeFrame]*h);}else if(moveWalk){dst.offset(0,.024f*h);}else if(moveCarry){float[]carryDrop=laura?new float[]{.076f,.079f,.073f,.073f}:new float[]{.043f,.043f,.043f,.043f};dst.offset(0,carryDrop[frame]*h);if(!laura)dst.offset(-new float[]{.104f,-.004f,-.0595f,-.123f}[frame]*w,0);}else if(dropping&&placeFrame==1){dst.offset(0,h*.015f);}else if(!laura&&moveCarry){dst.offset(-new float[]{.104f,-.004f,-.0595f,-.123f}[frame]*w,0);}else if(!moveCarry&&!moveWalk&&!dropping&&!userPickupFullFlow&&frame<4){float[]fx=laura?new float[]{.0391f,.0091f,-.0156f,-.0664f}:new float[]{.0395f,-.0270f,-.0316f,-.0248f};float[]fy=laura?new float[]{.0078f,.0195f,.0273f,.0137f}:new float[]{.0293f,.0429f,.0451f,.0497f};dst.offset(-fx[frame]*w,fy[frame]*h);}else if(!moveCarry&&!moveWalk&&!dropping&&!userPickupFullFlow&&frame>=4){float[]raiseY=laura?new float[]{.158f,.150f,.115f,.092f}:new float[]{.121f,.118f,.094f,.091f};dst.offset(0,raiseY[frame-4]*h);}if(active){p.setColor(0x77ffd54f);c.drawOval(x-w*.36f,y-viewHeight*.015f,x+w*.36f,y+viewHeight*.020f,p);}boolean right=laura?lauraFacingRight:laraFacingRight;c.save();if(!right)c.scale(-1,1,x,y);p.setAlpha(255);p.setColor(Color.WHITE);c.drawBitmap(sheet,src,dst,p);c.restore();if(carrying&&active){float ox=x,oy=y-(userPickupFullFlow?0.39f:0.54f)*h;if(motion==Motion.RISE_CARRY){float t=smooth(motionProgress());float oh=viewHeight*0.052f*(phase==0?1.4f:1.45f);float startX=current().x*getWidth();float startY=looseObjectBaseY(task)*viewHeight-oh;float targetY=y-0.54f*h;ox=startX+(x-startX)*t;oy=startY+(targetY-startY)*t;}else if(motion==Motion.CROUCH_DROP){float t=motionProgress();float dropProgress=t<0.14f?0f:smooth((t-0.14f)/0.86f);float fromY=oy;float toY=phase==0?storedObjectY(viewHeight,task):((storedSurfaceY(task)*viewHeight)-viewHeight*0.04f*1.45f);float toX=destinationObjectX()*getWidth();ox=x+(toX-x)*dropProgress;oy=fromY+(toY-fromY)*dropProgress;}float baseOh=viewHeight*0.052f;float oh=motion==Motion.CROUCH_DROP?viewHeight*(((phase==0?0.036f:0.040f)-0.052f)*smooth(motionProgress())+0.052f):baseOh;drawCarriedObject(c,ox,oy,oh,current(),task);p.setColor(0xffffb56f);c.drawCircle(ox-oh*.72f,oy+oh*.12f,oh*.22f,p);c.drawCircle(ox+oh*.72f,oy+oh*.12f,oh*.22f,p);} p.setColor(0x33000000);c.drawOval(x-w*.29f,y-viewHeight*.01f,x+w*.29f,y+viewHeight*.014f,p); center(c,laura?"LAURA":"LARA",x,y+viewHeight*.045f,viewHeight*.023f,0xff274a4d); }

    /**
     * Frame index for the walk, carry and base sheets. An inactive, non-moving twin always shows
     * cell 0. The step counter is the walked distance divided by 0.027; a distance of 0.1 gives 3,
     * which is walk frame 3, carry frame 3, or base cell 2 through the 1-2-3-2 ping-pong. Crouch
     * and rise phases map onto base cells 4–7 by progress, and idling shows 7 while holding an
     * item, else 0.
     */
    private int avatarFrame(boolean active,boolean carry,boolean walk6,boolean laura){if(!active)return 0;int frame=(int)((laura?lauraWalkDistance:laraWalkDistance)/.027f);if(walk6)return frame%6;if(carry)return frame%4;float prog=motionProgress(); if(motion==Motion.WALK||walking){int[]f={1,2,3,2};return f[frame%f.length];}if(motion==Motion.CROUCH_PICK)return prog<.50f?4:5;if(motion==Motion.RISE_CARRY)return prog<.58f?6:7;if(motion==Motion.CROUCH_DROP)return prog<.34f?7:prog<.68f?6:5;if(motion==Motion.RISE_EMPTY)return prog<.48f?4:0;return carrying?7:0;}
    /**
     * Row-major cell lookup using integer division of the bitmap size. For example, f = 5 with 3
     * columns gives column 2, row 1.
     */
    private Rect frameRect(Bitmap s,int f,int cols,int rows){int c=f%cols,r=f/cols;return new Rect(s.getWidth()*c/cols,s.getHeight()*r/rows,s.getWidth()*(c+1)/cols,s.getHeight()*(r+1)/rows);}
    /**
     * Phase 0 shows the toy sprite for the slot. In phase 4, slots 0 and 3 are drawn as a notebook
     * and slots 1 and 4 as a pencil, and the other phases use routineSprite cells. Each kind is
     * scaled by its own factor of oh.
     */
    private void drawCarriedObject(Canvas c,float x,float y,float oh,Item item,int slot){if(phase==0){drawRealToy(c,x,y,oh*1.4f,slot);}else if(phase==4&&(slot==1||slot==4)){drawCleanPencil(c,x,y,oh*1.10f);}else if(phase==4&&(slot==0||slot==3)){drawClosingNotebook(c,x,y,oh*1.02f);}else if(phase>0){drawRoutineObject(c,x,y,oh*1.45f,routineSprite[phase][slot]);}else{drawMiniObject(c,x,y,oh,item.color);}}
    private void drawClosingNotebook(Canvas c,float x,float y,float s){p.setColor(0xff3478b8);c.drawRoundRect(x-s*.48f,y-s*.78f,x+s*.48f,y+s*.78f,s*.10f,s*.10f,p);p.setColor(0xff245988);c.drawRoundRect(x-s*.48f,y-s*.78f,x-s*.36f,y+s*.78f,s*.06f,s*.06f,p);p.setColor(0xfff4c84b);c.drawRect(x-s*.27f,y-s*.30f,x+s*.27f,y-s*.22f,p);}
    /**
     * The rotation by -38° about the center is wrapped in save/restore so that it does not affect
     * later draws.
     */
    private void drawCleanPencil(Canvas c,float x,float y,float s){c.save();c.rotate(-38,x,y);Path pencil=new Path();pencil.moveTo(x-s*.86f,y-s*.13f);pencil.lineTo(x+s*.62f,y-s*.13f);pencil.lineTo(x+s*.94f,y);pencil.lineTo(x+s*.62f,y+s*.13f);pencil.lineTo(x-s*.86f,y+s*.13f);pencil.close();p.setColor(0xfff4c62e);c.drawPath(pencil,p);p.setColor(0xff343434);c.drawCircle(x+s*.91f,y,s*.035f,p);p.setColor(0xffe96f82);c.drawRoundRect(x-s*.88f,y-s*.13f,x-s*.72f,y+s*.13f,s*.04f,s*.04f,p);c.restore();}
    /**
     * Lies flat with its lower edge exactly on baseY, over a contact shadow.
     */
    private void drawClosedNotebookOnSurface(Canvas c,float x,float baseY,float s){drawObjectContactShadow(c,x,baseY,s,false);p.setColor(0xff3478b8);c.drawRoundRect(x-s*.95f,baseY-s*.40f,x+s*.95f,baseY,s*.10f,s*.10f,p);p.setColor(0xfff4c84b);c.drawRect(x-s*.84f,baseY-s*.22f,x+s*.52f,baseY-s*.16f,p);}
    /**
     * Fraction of the current motion's duration elapsed, clamped to 0..1. Any motion other than
     * CROUCH_PICK, RISE_CARRY or CROUCH_DROP uses 620 ms. For example, 325 ms into CROUCH_PICK
     * gives 0.5.
     */
    private float motionProgress(){long d=motion==Motion.CROUCH_PICK?650:motion==Motion.RISE_CARRY?1050:motion==Motion.CROUCH_DROP?1300:620;return Math.max(0,Math.min(1,(System.currentTimeMillis()-motionStarted)/(float)d));}
    /**
     * Smoothstep: it eases in and out with zero slope at 0 and 1, so 0.25 becomes 0.156 while 0.5
     * stays 0.5.
     */
    private float smooth(float t){return t*t*(3f-2f*t);}

    /**
     * Puts the sprite's bottom on the phase's floor line: the center is lifted by the half-height
     * oh × scale above baseY. A soft drop shadow is applied only while the sprite is drawn, and
     * the item name is written just below the floor line.
     */
    private void drawObject(Canvas c,Item item,int w,int h,int slot){float x=item.x*w,oh=h*.052f;float visualScale=phase>0?1.45f:1.4f;float baseY=looseObjectBaseY(slot)*h,y=baseY-oh*visualScale;drawObjectContactShadow(c,x,baseY,oh*visualScale,phase==0);p.setShadowLayer(10,4,6,0x55000000);if(phase>0)drawRoutineObject(c,x,y,oh*1.45f,routineSprite[phase][slot],true);else if(phase==0)drawRealToy(c,x,y,oh*1.4f,slot,true);else drawMiniObject(c,x,y,oh,item.color);p.clearShadowLayer();center(c,item.name,x,baseY+h*.026f,h*.021f,0xff533c36);}    
    /**
     * Floor line per phase as a fraction of height. Phase-0 slot 5 sits higher, at 0.625, to match
     * the item isBedDoll singles out.
     */
    private float looseObjectBaseY(int slot){ if(phase==0){ if(slot==5)return .625f; return .755f; } if(phase==1)return .775f; if(phase==2)return .785f; if(phase==3)return .785f; return .765f; }
    /**
     * True only for phase 0 while the current item is slot 5, named "boneca" in objectNames.
     */
    private boolean isBedDoll(){ return phase==0&&task==5; }
    /**
     * Clears any shadow layer first so the flat oval gets no drop shadow. The oval is 1.24 × size
     * wide and 0.2 × size tall, centered on baseY.
     */
    private void drawObjectContactShadow(Canvas c,float x,float baseY,float size,boolean toy){p.clearShadowLayer();p.setColor(toy?0x4d4d321f:0x423a4650);c.drawOval(x-size*.62f,baseY-size*.10f,x+size*.62f,baseY+size*.10f,p);}    
    private void drawTeddy(Canvas c,float x,float y,float s){p.setColor(0xff9c653f);c.drawCircle(x-s*.58f,y-s*.65f,s*.35f,p);c.drawCircle(x+s*.58f,y-s*.65f,s*.35f,p);c.drawCircle(x,y-s*.35f,s*.80f,p);c.drawOval(x-s*.72f,y,x+s*.72f,y+s*1.05f,p);p.setColor(0xffe7b98a);c.drawOval(x-s*.42f,y-s*.35f,x+s*.42f,y+s*.25f,p);p.setColor(0xff34221a);c.drawCircle(x-s*.28f,y-s*.55f,s*.08f,p);c.drawCircle(x+s*.28f,y-s*.55f,s*.08f,p);c.drawCircle(x,y-s*.18f,s*.10f,p);}    
    /**
     * p is switched to STROKE for the ring and set back to FILL, because the shared paint must
     * stay in fill mode for later draws.
     */
    private void drawBall(Canvas c,float x,float y,float s){p.setColor(0xffef6f6c);c.drawCircle(x,y,s,p);p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(s*.25f);p.setColor(0xffffd05b);c.drawCircle(x,y,s*.58f,p);p.setStyle(Paint.Style.FILL);}
    private void drawBook(Canvas c,float x,float y,float s){p.setColor(0xff5a88c9);c.drawRoundRect(x-s,y-s*.72f,x+s,y+s*.72f,s*.15f,s*.15f,p);p.setColor(0xffffffff);c.drawRect(x-s*.08f,y-s*.62f,x+s*.72f,y+s*.58f,p);}    
    private void drawCar(Canvas c,float x,float y,float s){p.setColor(0xffef6f6c);c.drawRoundRect(x-s,y-s*.35f,x+s,y+s*.38f,s*.20f,s*.20f,p);p.setColor(0xff7fc9d3);c.drawRoundRect(x-s*.45f,y-s*.75f,x+s*.45f,y-s*.20f,s*.12f,s*.12f,p);p.setColor(0xff343434);c.drawCircle(x-s*.58f,y+s*.45f,s*.22f,p);c.drawCircle(x+s*.58f,y+s*.45f,s*.22f,p);}    
    private void drawBlocks(Canvas c,float x,float y,float s){int[]cs={0xffffc857,0xff5bc0be,0xff7b6fd0};for(int i=0;i<3;i++){p.setColor(cs[i]);float bx=x+(i-1)*s*.55f;c.drawRoundRect(bx-s*.34f,y-s*(.25f+i*.18f),bx+s*.34f,y+s*(.43f-i*.18f),s*.08f,s*.08f,p);}}    
    /**
     * The outline pass also puts p back to FILL afterwards.
     */
    private void drawDrum(Canvas c,float x,float y,float s){p.setColor(0xffe05252);c.drawOval(x-s,y-s*.70f,x+s,y-s*.25f,p);c.drawRect(x-s,y-s*.48f,x+s,y+s*.52f,p);p.setColor(0xffffd36b);p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(s*.12f);c.drawRect(x-s,y-s*.48f,x+s,y+s*.52f,p);p.setStyle(Paint.Style.FILL);}    
    private void drawPlane(Canvas c,float x,float y,float s){p.setColor(0xff5bc0be);Path pl=new Path();pl.moveTo(x-s,y+s*.15f);pl.lineTo(x+s,y-s*.08f);pl.lineTo(x-s*.10f,y-s*.35f);pl.lineTo(x-s*.30f,y-s);pl.lineTo(x-s*.58f,y-s*.88f);pl.lineTo(x-s*.50f,y-s*.22f);pl.close();c.drawPath(pl,p);}    
    /**
     * A rounded square 2s wide in the item's color, with a white star glyph.
     */
    private void drawMiniObject(Canvas c,float x,float y,float s,int color){p.setColor(color);c.drawRoundRect(x-s,y-s,x+s,y+s,s*.30f,s*.30f,p);center(c,"★",x,y+s*.35f,s,Color.WHITE);}

    private void drawRoutineObject(Canvas c,float x,float y,float s,int sprite){drawRoutineObject(c,x,y,s,sprite,false);}
    /**
     * Draws a cell of the 4×3 routine sheet 2s tall, with its width keeping the cell's aspect
     * ratio and centered on (x, y). With lowerToGround, it is shifted down by a per-sprite
     * fraction of the drawn height; for example, sprite 3 at s = 40 moves 0.113 × 80 ≈ 9 px.
     */
    private void drawRoutineObject(Canvas c,float x,float y,float s,int sprite,boolean lowerToGround){Rect src=frameRect(routineObjects,sprite,4,3);float ratio=src.width()/(float)src.height();RectF dst=new RectF(x-s*ratio,y-s,x+s*ratio,y+s);if(lowerToGround){float[]bottoms={.061f,.061f,.047f,.113f,.138f,.149f,.144f,.133f,.199f,.213f,.204f,.246f};dst.offset(0,bottoms[sprite]*s*2f);}p.setAlpha(255);p.setColor(Color.WHITE);c.drawBitmap(routineObjects,src,dst,p);}    
    private void drawRealToy(Canvas c,float x,float y,float s,int sprite){drawRealToy(c,x,y,s,sprite,false);}
    /**
     * Same scheme on the 3×3 toy sheet, whose nine cells correspond to the nine phase-0 slots.
     */
    private void drawRealToy(Canvas c,float x,float y,float s,int sprite,boolean lowerToGround){Rect src=frameRect(realToys,sprite,3,3);float ratio=src.width()/(float)src.height();RectF dst=new RectF(x-s*ratio,y-s,x+s*ratio,y+s);if(lowerToGround){float[]bottoms={.055f,.122f,.096f,.172f,.115f,.093f,.122f,.179f,.211f};dst.offset(0,bottoms[sprite]*s*2f);}p.setAlpha(255);p.setColor(Color.WHITE);c.drawBitmap(realToys,src,dst,p);}

    private void drawDestination(Canvas c, int w, int h) { /* O destino é indicado pela seta-guia. */ }
    /**
     * Per-phase storage area in view fractions, used by drawForegroundOcclusion to pick the region
     * of the background to copy.
     */
    private RectF targetRect(int w,int h){if(phase==0)return new RectF(w*.78f,h*.39f,w*.98f,h*.58f);if(phase==1)return new RectF(w*.70f,h*.30f,w*.93f,h*.43f);if(phase==2)return new RectF(w*.70f,h*.48f,w*.99f,h*.62f);if(phase==3)return new RectF(w*.70f,h*.49f,w*.98f,h*.62f);return new RectF(w*.70f,h*.38f,w*.99f,h*.50f);}    
    /**
     * Copies the targetRect region of the phase background back over the canvas, converting view
     * pixels to bitmap pixels and clamping to the view. It returns immediately in phase 0.
     */
    private void drawForegroundOcclusion(Canvas c,int w,int h){if(phase==0)return;Bitmap scene;if(phase==0)scene=room;else if(phase==1)scene=washRoom;else if(phase==2)scene=diningRoom;else if(phase==3)scene=teethRoom;else scene=studyRoom;RectF dst=targetRect(w,h);int left=Math.max(0,(int)dst.left),top=Math.max(0,(int)dst.top);int right=Math.min(w,(int)dst.right),bottom=Math.min(h,(int)dst.bottom);Rect src=new Rect(scene.getWidth()*left/w,scene.getHeight()*top/h,scene.getWidth()*right/w,scene.getHeight()*bottom/h);p.setAlpha(255);p.setColor(Color.WHITE);c.drawBitmap(scene,src,new Rect(left,top,right,bottom),p);}
    /**
     * Draws one stored object per stored item in slots 0..stored-1, which works because items are
     * stored in order. Phase 0 draws none here. Phase 4 uses the flat notebook and pencil for the
     * same slots as drawCarriedObject, and the other cases use routine sprites seated on the
     * surface line.
     */
    private void drawPlacedObjects(Canvas c,int w,int h){if(phase==0)return;int stored=0;for(Item item:items)if(item.stored)stored++;for(int i=0;i<stored;i++){float x=storedObjectX(i)*w,s=h*.040f*1.45f;float baseY=storedSurfaceY(i)*h,y=baseY-s;if(phase==4&&(i==0||i==3))drawClosedNotebookOnSurface(c,x,baseY,s*.82f);else if(phase==4&&(i==1||i==4)){drawObjectContactShadow(c,x,baseY,s,false);drawCleanPencil(c,x,baseY-s*.20f,s*.88f);}else{drawObjectContactShadow(c,x,baseY,s,false);drawRoutineObject(c,x,y,s,routineSprite[phase][i],true);}}}
    /**
     * The index is ignored, so every item in a phase rests on one surface line; phase 0 shares the
     * phase-4 value.
     */
    private float storedSurfaceY(int i){if(phase==1)return .405f;if(phase==2)return .585f;if(phase==3)return .562f;return .488f;}
    /**
     * Lays slots out in columns that repeat: three columns in phases 0 and 4, two in the others.
     * For example, phase 1 slot 3 gives 0.765 + 0.060 = 0.825.
     */
    private float storedObjectX(int i){if(phase==0)return .840f+(i%3)*.045f;if(phase==1)return .765f+(i%2)*.060f;if(phase==2)return .805f+(i%2)*.060f;if(phase==3)return .785f+(i%2)*.060f;return .785f+(i%3)*.055f;}
    /**
     * Returns pixels, not fractions. Phase 0 fills rows of three, each 0.012 lower; phases 1–3
     * fill rows of two that step upward; phase 4 uses one height. drawAvatar uses it only as the
     * phase-0 drop end point.
     */
    private float storedObjectY(int h,int i){float y;if(phase==0)y=.515f+(i/3)*.012f;else if(phase==1)y=.305f-(i/2)*.018f;else if(phase==2)y=.470f-(i/2)*.018f;else if(phase==3)y=.425f-(i/2)*.016f;else y=.380f;return h*y;}
    /**
     * Surface height at the drop spot. drawGuide aims the arrow 0.040 above it while an item is
     * carried.
     */
    private float destinationSurfaceY(){if(phase==0)return .500f;if(phase==1)return .405f;if(phase==2)return .585f;if(phase==3)return .562f;return .488f;}
    /**
     * Repaints the room bitmap's own pixels over a fixed rectangle in the lower right, covering
     * whatever was drawn there earlier in the frame. The twins and any carried item are drawn
     * after this call, so they stay in front.
     */
    private void drawChestFrontLip(Canvas c,int w,int h){int left=(int)(w*.780f),top=(int)(h*.515f),right=(int)(w*.990f),bottom=(int)(h*.710f);Rect src=new Rect(room.getWidth()*left/w,room.getHeight()*top/h,room.getWidth()*right/w,room.getHeight()*bottom/h);p.setAlpha(255);p.setColor(Color.WHITE);c.drawBitmap(room,src,new Rect(left,top,right,bottom),p);}
    /**
     * Paints a slanted lid edge from four filled quads and a grain line, all in view fractions.
     */
    private void drawChestLidFrontEdge(Canvas c,int w,int h){
        Path front=new Path();
        front.moveTo(w*.818f,h*.410f); front.lineTo(w*.960f,h*.451f); front.lineTo(w*.949f,h*.487f); front.lineTo(w*.807f,h*.444f); front.close();
        p.setShadowLayer(h*.014f,0,h*.009f,0x77000000); p.setColor(0xff12696d); c.drawPath(front,p); p.clearShadowLayer();
        Path top=new Path();
        top.moveTo(w*.829f,h*.392f); top.lineTo(w*.971f,h*.431f); top.lineTo(w*.960f,h*.451f); top.lineTo(w*.818f,h*.410f); top.close();
        p.setColor(0xff54b8b1); c.drawPath(top,p);
        Path lowerShadow=new Path();
        lowerShadow.moveTo(w*.807f,h*.444f); lowerShadow.lineTo(w*.949f,h*.487f); lowerShadow.lineTo(w*.945f,h*.499f); lowerShadow.lineTo(w*.803f,h*.456f); lowerShadow.close();
        p.setColor(0xff0a4c51); c.drawPath(lowerShadow,p);
        Path leftJoint=new Path();
        leftJoint.moveTo(w*.829f,h*.392f); leftJoint.lineTo(w*.818f,h*.410f); leftJoint.lineTo(w*.803f,h*.456f); leftJoint.lineTo(w*.813f,h*.420f); leftJoint.close();
        p.setColor(0xff247f80); c.drawPath(leftJoint,p);
        Path rightJoint=new Path();
        rightJoint.moveTo(w*.971f,h*.431f); rightJoint.lineTo(w*.960f,h*.451f); rightJoint.lineTo(w*.945f,h*.499f); rightJoint.lineTo(w*.958f,h*.458f); rightJoint.close();
        p.setColor(0xff0e5c61); c.drawPath(rightJoint,p);
        // The grain line needs STROKE; FILL is set back right after it is drawn.
        p.setStyle(Paint.Style.STROKE); p.setStrokeWidth(h*.003f); p.setColor(0x5533c0b6);
        Path grain=new Path(); grain.moveTo(w*.824f,h*.427f); grain.lineTo(w*.952f,h*.464f); c.drawPath(grain,p); p.setStyle(Paint.Style.FILL);
    }

    /**
     * Hidden once the phase is finished. The arrow points at the current item on the floor when
     * empty-handed, and at the current storage slot when carrying. For example, in phase 1 the
     * arrow tip sits at 0.775 − 0.0754 − 0.055 ≈ 0.645 of height, bobbing ±0.018 of height with
     * pulse.
     */
    private void drawGuide(Canvas c, int w, int h) { if(finished) return; float tx=(carrying?destinationObjectX():current().x)*w,oh=h*.052f*(phase==0?1.4f:1.45f);float ty=carrying?(destinationSurfaceY()-.040f)*h:looseObjectBaseY(task)*h-oh-h*.055f;float bounce=(float)Math.sin(pulse)*h*.018f; drawArrow(c,tx,ty+bounce,h); }
    /**
     * A dark copy offset by (4, 6) px gives a shadow under the yellow fill and the white outline.
     * The style is set back to FILL at the end.
     */
    private void drawArrow(Canvas c,float x,float y,int h){p.setColor(0x55000000);c.drawPath(arrowPath(x+4,y+6,h),p);p.setColor(0xffffc928);c.drawPath(arrowPath(x,y,h),p);p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(4);p.setColor(Color.WHITE);c.drawPath(arrowPath(x,y,h),p);p.setStyle(Paint.Style.FILL);} 
    /**
     * Downward arrow of size s = 0.045 of height: a shaft above (x, y) and the tip at y + 0.85s.
     */
    private Path arrowPath(float x,float y,int h){float s=h*.045f;Path path=new Path();path.moveTo(x-s*.35f,y-s);path.lineTo(x+s*.35f,y-s);path.lineTo(x+s*.35f,y);path.lineTo(x+s*.8f,y);path.lineTo(x,y+s*.85f);path.lineTo(x-s*.8f,y);path.lineTo(x-s*.35f,y);path.close();return path;}
    /**
     * Display only: both buttons just show which twin is active. onTouchEvent ignores taps in this
     * panel, because play passes between the twins automatically after each store.
     */
    private void drawAvatarSelector(Canvas c,int w,int h){p.setColor(0xefffffff);c.drawRoundRect(w*.025f,h*.82f,w*.29f,h*.965f,25,25,p);center(c,"Alternância automática:",w*.157f,h*.86f,h*.021f,0xff5d4640);selector(c,w*.045f,h*.88f,w*.15f,h*.95f,"LAURA",selected==0,0xff6e9c48);selector(c,w*.165f,h*.88f,w*.27f,h*.95f,"LARA",selected==1,0xff168993);p.setColor(0xdfffffff);c.drawRoundRect(w*.35f,h*.875f,w*.67f,h*.95f,22,22,p);center(c,"Vez da "+(selected==0?"Laura":"Lara")+" • toque no cenário",w*.51f,h*.923f,h*.023f,0xff274a4d);} 
    /**
     * Shown while the current time is before bonusUntil. The star pulses ±12% in size with pulse.
     */
    private void drawBonus(Canvas c,int w,int h){if(System.currentTimeMillis()>=bonusUntil)return;float scale=1+.12f*(float)Math.sin(pulse*1.8f);float s=h*.12f*scale;p.setShadowLayer(22,0,7,0x77000000);p.setColor(0xffffcc26);c.drawPath(starPath(w*.5f,h*.47f,s),p);p.clearShadowLayer();center(c,"+500",w*.5f,h*.49f,h*.052f,Color.WHITE);center(c,"BÔNUS!",w*.5f,h*.63f,h*.038f,0xff7a4c00);} 
    /**
     * Its box matches the tap zone x > 0.925, y < 0.14 checked in onTouchEvent.
     */
    private void drawPauseButton(Canvas c,int w,int h){p.setColor(0xe62e8c87);c.drawRoundRect(w*.944f,h*.042f,w*.982f,h*.110f,15,15,p);p.setColor(Color.WHITE);float cx=w*.963f,cy=h*.076f,bw=w*.0036f,bh=h*.017f;c.drawRoundRect(cx-bw*2.1f,cy-bh,cx-bw*.6f,cy+bh,4,4,p);c.drawRoundRect(cx+bw*.6f,cy-bh,cx+bw*2.1f,cy+bh,4,4,p);} 
    private void drawPausedOverlay(Canvas c,int w,int h){p.setColor(0xb3123033);c.drawRect(0,0,w,h,p);p.setColor(0xfffdf8e8);c.drawRoundRect(w*.30f,h*.30f,w*.70f,h*.68f,34,34,p);center(c,"JOGO PAUSADO",w*.5f,h*.430f,h*.052f,0xff274a4d);center(c,"Seu progresso e sua pontuação foram salvos.",w*.5f,h*.510f,h*.027f,0xff5d4640);p.setColor(0xff168993);c.drawRoundRect(w*.39f,h*.560f,w*.61f,h*.635f,22,22,p);center(c,"TOQUE PARA CONTINUAR",w*.5f,h*.608f,h*.023f,Color.WHITE);} 
    /**
     * Ten vertices, 36° apart, starting straight up, alternating the outer radius r and the inner
     * radius 0.46r.
     */
    private Path starPath(float cx,float cy,float r){Path path=new Path();for(int i=0;i<10;i++){double a=i*Math.PI/5-Math.PI/2;float rr=i%2==0?r:r*.46f;float x=cx+(float)Math.cos(a)*rr,y=cy+(float)Math.sin(a)*rr;if(i==0)path.moveTo(x,y);else path.lineTo(x,y);}path.close();return path;}
    /**
     * The label is centered vertically by shifting the baseline by half of text's ascent plus
     * descent, measured with whatever size text had before this call.
     */
    private void selector(Canvas c,float l,float t,float r,float b,String n,boolean on,int color){p.setColor(on?color:0xffb8b8b8);c.drawRoundRect(l,t,r,b,20,20,p);center(c,n,(l+r)/2,(t+b)/2-(text.ascent()+text.descent())/2,selectorTextSize(b-t),Color.WHITE);} 
    /**
     * Label size is 30% of the button height.
     */
    private float selectorTextSize(float h){return h*.30f;}

    /**
     * Reacts only to ACTION_DOWN and works in view fractions. Checks run in this order: while
     * paused any tap resumes; the pause box pauses; on the finish screen a tap advances the phase,
     * or after the last phase records the ranking and restarts at phase 0 with score 0; taps
     * during a crouch/rise, on the panel or in the top or bottom band are swallowed. A tap within
     * 0.12 of the current item walks the twin to the pickup stance. While carrying, a tap right of
     * 0.70 walks her to the drop stance. Otherwise she walks to the tapped x, clamped to
     * 0.07–0.92, where arrived does nothing.
     */
    @Override public boolean onTouchEvent(MotionEvent e){ if(e.getAction()!=MotionEvent.ACTION_DOWN)return true; float x=e.getX()/getWidth(),y=e.getY()/getHeight(); if(paused){resumeGame();return true;} if(x>.925f&&y<.140f){pauseGame();return true;} if(finished){if(phase<4)phase++;else{saveRankingUnique(score);phase=0;score=0;} resetPhase();return true;} if(isActing())return true; if(y>.82f&&x<.30f)return true; if(y<.18f||y>.80f)return true; float target=Math.max(.07f,Math.min(.92f,x)); if(!carrying&&Math.abs(x-current().x)<.12f){target=pickupApproachX(); if(!pickupInstructionSpoken){pickupInstructionSpoken=true; playVoice(R.raw.fala_02);}} if(carrying&&x>.70f)target=destinationApproachX(); boolean right=target>=activeX(); if(selected==0)lauraFacingRight=right; else laraFacingRight=right; destination=target; walking=true; motion=Motion.WALK; motionStarted=System.currentTimeMillis(); startFootsteps(); showMessage(carrying?"Leve até a seta e guarde!":"Vamos até o(a) "+current().name+"!",1800); return true; }
    /**
     * Per-phase x where the twin stands to drop an item, just left of the storage area. arrived
     * accepts arrival within 0.035 of it.
     */
    private float destinationApproachX(){if(phase==0)return .720f;if(phase==1)return .650f;if(phase==2)return .640f;if(phase==3)return .670f;return .650f;}
    /**
     * Feet line per phase as a fraction of height, used as the bottom of both twins.
     */
    private float avatarFeetRatio(){return phase==1?.755f:(phase==2||phase==3)?.765f:.745f;}
    /**
     * Stands 0.012 of width short of the item on the side she approaches from. For example, Laura
     * at 0.24 with the item at 0.57 stops at 0.558, inside the 0.035 tolerance that arrived uses
     * to start the pick.
     */
    private float pickupApproachX(){float side=activeX()<=current().x?-1:1;return Math.max(.07f,Math.min(.92f,current().x+.012f*side));}
    /**
     * The drop lands in the slot numbered by task, so successive items fill the layout from
     * storedObjectX in order.
     */
    private float destinationObjectX(){return storedObjectX(task);}

    /**
     * Full-screen dim, a card with the twins' hug image at 45% of view height, this phase's points
     * from phaseScore, and the saved top five.
     */
    private void drawFinish(Canvas c,int w,int h){ p.setColor(0xaa173f42); c.drawRect(0,0,w,h,p); p.setShadowLayer(20,0,8,0x66000000); p.setColor(0xfffff7dd); c.drawRoundRect(w*.17f,h*.08f,w*.83f,h*.90f,38,38,p); p.clearShadowLayer(); center(c,"MISSÃO CONCLUÍDA!",w*.5f,h*.180f,h*.052f,0xffef6f6c);
        float hugH=h*.45f; float hugW=twinsHug.getWidth()*hugH/twinsHug.getHeight(); RectF dst=new RectF(w*.5f-hugW/2,h*.21f,w*.5f+hugW/2,h*.21f+hugH); p.setAlpha(255); p.setColor(Color.WHITE); c.drawBitmap(twinsHug,null,dst,p);
        center(c,"Muito obrigada pela ajuda, amiguinhos!",w*.5f,h*.700f,h*.029f,0xff5d4640); center(c,"+"+phaseScore+" estrelas nesta fase",w*.5f,h*.755f,h*.034f,0xff274a4d); center(c,phase<4?"Toque para a próxima aventura":"A Grande Missão Sapeca foi concluída!",w*.5f,h*.810f,h*.026f,0xff6c5550); center(c,"TOP FIVE  •  "+topFiveText(),w*.5f,h*.860f,h*.024f,0xffe18b16); }

    /**
     * Saves progress and any positive score to the ranking before the players are released, so
     * nothing is lost when the view leaves the window.
     */
    @Override protected void onDetachedFromWindow(){ saveProgress(); if(score>0)saveRankingUnique(score); super.onDetachedFromWindow(); if(voicePlayer!=null){voicePlayer.stop();voicePlayer.release();voicePlayer=null;} if(sounds!=null)sounds.release(); }
    /**
     * Replaces any current banner; the new message is shown for millis from now.
     */
    private void showMessage(String message,long millis){ feedback=message; messageUntil=System.currentTimeMillis()+millis; }
    /**
     * Adds to both the running total and the phase total, and persists "score" on every call; the
     * full progress snapshot is written only by saveProgress.
     */
    private void addPoints(int value){ score+=value; phaseScore+=value; prefs.edit().putInt("score",score).apply(); }
    /**
     * Requires a non-empty string; charAt(0) throws on an empty one.
     */
    private String capitalize(String value){ return Character.toUpperCase(value.charAt(0))+value.substring(1); }
    /**
     * Replaces the alpha byte and keeps the color's RGB. For example, withAlpha(0xffef6f6c, 0x80)
     * gives 0x80ef6f6c.
     */
    private int withAlpha(int color,int alpha){ return (alpha<<24)|(color&0x00ffffff); }
    /**
     * Measuring changes text's size as a side effect.
     */
    private float textWidth(String s,float size){ text.setTextSize(size); return text.measureText(s); }
    private void label(Canvas c,String s,float x,float y,float size,int color){ text.setTextAlign(Paint.Align.LEFT); text.setTextSize(size); text.setColor(color); c.drawText(s,x,y,text); }
    private void center(Canvas c,String s,float x,float y,float size,int color){ text.setTextAlign(Paint.Align.CENTER); text.setTextSize(size); text.setColor(color); c.drawText(s,x,y,text); }
    /**
     * x is the item's spot as a fraction of view width and drives both drawing and the approach
     * stance. stored becomes true when the item is dropped, and a stored item is never drawn as a
     * loose object again.
     */
    static class Item { float x,y; int color; String name; boolean stored; Item(float x,float y,int color,String name){this.x=x;this.y=y;this.color=color;this.name=name;} }
    private void saveRanking(int value){ saveRankingUnique(value); }

    // Guarda a mesma pontuação obtida apenas uma vez, mantendo somente os cinco melhores resultados.
    private void saveRankingUnique(int value){
        ArrayList<Integer> scores=new ArrayList<>();
        String old=prefs.getString("top","");
        // Parses the saved comma list and silently skips any entry that is not a number.
        if(!old.isEmpty())for(String s:old.split(","))try{scores.add(Integer.parseInt(s));}catch(Exception ignored){}
        // A score of zero or below, or one already in the list, is not added. For example,
        // "900,700" with 800 becomes 900, 800, 700.
        if(value>0&&!scores.contains(value))scores.add(value);
        // Sorted highest first, so that trimming to five keeps the best scores.
        scores.sort(Collections.reverseOrder());
        while(scores.size()>5)scores.remove(scores.size()-1);
        StringBuilder out=new StringBuilder();
        // Writes the list back comma-separated without spaces, which is the format this method and
        // topFiveText parse.
        for(int n:scores){if(out.length()>0)out.append(",");out.append(n);}
        prefs.edit().putString("top",out.toString()).apply();
    }
    /**
     * An empty list shows a first-score message; otherwise the commas become bullets, for example
     * "900 • 800 • 700".
     */
    private String topFiveText(){ String raw=prefs.getString("top",""); return raw.isEmpty()?"primeira pontuação!":raw.replace(",", " • "); }
}
