/*
 * Runs one particle effect instance. init builds either child effects or emitters from the
 * template, and each update samples the template curves at the current effect frame, scales them
 * by the emitting effect's values when the effect was spawned by a particle, and places itself
 * relative to its parent. Update then recurses into subeffects or emitters, and once the effect is
 * dead with no children left it closes itself. close tears down the children, returns its
 * particles to the manager and unregisters the effect. setTemplate must come before init, and init
 * before update.
 */
package com.cm.gdx.tlfx;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.template.EffectTemplate;
import com.cm.gdx.tlfx.template.EmitterTemplate;

import lorvario.util.lang.value.MBooleanHolder;

public class Effect extends Entity {

    /**
     * Shared by every Effect; getCoordinateVector overwrites it on each call, so callers must
     * finish with the returned vector before calling again.
     */
    static private final Vector2 tmpVec = new Vector2();

    public EffectTemplate template;
    public ParticleManager particleManager;

    public int _effectLayer;

    /**
     * Set when a particle spawned this effect; update then scales values by that particle's
     * emitting effect and copies its emitter's dying flag.
     */
    public Particle _parentParticle;
    /**
     * Set by the parent's init; update uses it as the positioning parent in preference to
     * _parentParticle.
     */
    public Effect _parentSupereffect;

    /**
     * Holds the largest age seen, so it keeps growing when a looping effect resets _d_age.
     */
    protected float  _d_spawnAge;
    /**
     * Counts consecutive updates with no particles anywhere below this effect; once it exceeds the
     * manager's idle limit the effect is marked dead.
     */
    protected int    _d_idleTime;
    protected boolean   _d_dying;
    protected float  _d_currentLife, _d_currentAmount, _d_currentSizeX, _d_currentSizeY, _d_currentVelocity, _d_currentSpin,
            _d_currentWeight, _d_currentWidth, _d_currentHeight, _d_currentAlpha, _d_currentEmissionAngle, _d_currentEmissionRange,
            _d_currentStretch, _d_currentGlobalZ;
    protected float  _d_currentEffectFrame;
    /**
     * Becomes true as soon as the sampled weight is zero.
     */
    protected boolean   _d_bypassWeight;
    public MBooleanHolder active = new MBooleanHolder();

    /**
     * init fills either this list or emitters, never both.
     */
    protected Array<Effect> subeffects;

    protected Array<Emitter> emitters;
    /**
     * One particle list per layer, indexed by layer number; close closes every particle in it and
     * hands each back to the manager.
     */
    public Array<Array<Particle>> _inUse;
    public int     _suspendTime;
    public boolean _particlesCreated;


    /**
     * When a flag is true, update leaves the matching value alone, so it keeps whatever was set
     * elsewhere; resetFields does not clear these flags.
     */
    protected boolean _overrideSize,
            _overrideEmissionAngle,
            _overrideEmissionRange,
            _overrideAngle,
            _overrideLife,
            _overrideAmount,
            _overrideVelocity,
            _overrideSpin,
            _overrideSizeX,
            _overrideSizeY,
            _overrideWeight,
            _overrideAlpha,
            _overrideStretch,
            _overrideGlobalZ;

    /**
     * Local position; for relative effects update rotates and scales a copy of it into the
     * parent's frame.
     */
    public final Vector2 coordinateVector = new Vector2(0,0);

    /**
     * The arrays are created once here, and close only clears them, so the instance can be
     * initialised again.
     */
    public Effect() {
        subeffects = new Array<Effect>(2);
        emitters = new Array<Emitter>(4);
        _inUse = new Array<Array<Particle>>();
        resetFields();
        _overrideSize = false;
        _overrideEmissionAngle = false;
        _overrideEmissionRange = false;
        _overrideAngle = false;
        _overrideLife = false;
        _overrideAmount = false;
        _overrideVelocity = false;
        _overrideSpin = false;
        _overrideSizeX = false;
        _overrideSizeY = false;
        _overrideWeight = false;
        _overrideAlpha = false;
        _overrideStretch = false;
        _overrideGlobalZ = false;
        _d_bypassWeight = false;
    }

    /**
     * Runs at construction and as the last step of close; template, parent links and override
     * flags are not touched here.
     */
    @Override
    public void resetFields() {
        super.resetFields();
        _particlesCreated = false;
        _d_currentEffectFrame = 0;
        _suspendTime = 0;
        _d_spawnAge = 0;
        _d_idleTime = 0;
        _d_dying = false;
        _d_currentLife = 0;
        _d_currentAmount = 0;
        _d_currentSizeX = 0;
        _d_currentSizeY = 0;
        _d_currentVelocity = 0;
        _d_currentSpin = 0;
        _d_currentWeight = 0;
        _d_currentWidth = 0;
        _d_currentHeight = 0;
        _d_currentAlpha = 0;
        _d_currentEmissionAngle = 0;
        _d_currentEmissionRange = 0;
        _d_currentStretch = 0;
        _d_currentGlobalZ = 0;
        _effectLayer = 0;
        coordinateVector.setZero();
    }

    /**
     * Clears any parent particle, so the effect is treated as top-level.
     */
    public void setTemplate(EffectTemplate t){ setTemplate(null, t); }
    /**
     * Keeps the current template but drops the parent particle link.
     */
    public void resetToTemplate()
    {
        setTemplate(null, template);
    }

    public void setTemplate(Particle parentParticle, EffectTemplate t)
    {
        _parentParticle = parentParticle;
        template = t;
    }

    /**
     * Requires a template. Subeffect templates take precedence: a template with 2 subeffects and 3
     * emitters builds 2 child effects and no emitters. Each child runs its own init before
     * _parentSupereffect is set, so during that call it has no parent.
     */
    public void init(ParticleManager particleManager)
    {
        this.particleManager = particleManager;

        super.init(template, particleManager);
        if (template.subeffectTemplates != null && template.subeffectTemplates.size>0)
        {
            if (subeffects == null) {
                subeffects = new Array<Effect>(template.subeffectTemplates.size);
            } else {
                subeffects.clear();
            }
            for (EffectTemplate subTemplate : template.subeffectTemplates)
            {
                Effect subEffect = new Effect();
                subEffect.setTemplate(subTemplate);
                subEffect.init(particleManager);
                subEffect._parentSupereffect = this;
                subeffects.add(subEffect);
            }
        }
        else if (template.emitterTemplates != null && template.emitterTemplates.size>0)
        {
            if (emitters == null) {
                emitters = new Array<Emitter>(template.emitterTemplates.size);
            } else {
                emitters.clear();
            }
            for (EmitterTemplate eTemplate : template.emitterTemplates)
            {
                Emitter e = new Emitter();
                e.init(this, eTemplate, particleManager);

                emitters.add(e);
            }
        }
    }

    /**
     * Subeffects are closed from the last to the first because each one removes itself from this
     * list by identity as it closes; going backwards keeps the remaining indices valid.
     */
    @Override
    public void close() {
        active.setFalse();

        if (subeffects != null)
        {
            for (int i = subeffects.size - 1; i >= 0; i--) {
                subeffects.get(i).close();
            }
            subeffects.clear();
        }

        if (emitters != null)
        {
            for (Emitter emitter : emitters) {
                emitter.close();
            }
            emitters.clear();
        }

        // Only an effect owned by a parent loses its template, so a top-level effect can be
        // initialised again with the same template.
        if (_parentSupereffect != null)
        {
            _parentSupereffect.subeffects.removeValue(this, true);
            _parentSupereffect = null;
            template = null;
        }
        else if (_parentParticle != null)
        {
            template = null;
        }
        _parentParticle = null;

        // Must run before the manager is unregistered below, because releasing each particle still
        // needs particleManager.
        for (Array<Particle> particles : _inUse)
        {
            for (Particle p : particles) {
                p.close();
                particleManager.releaseParticle(p);
            }
            particles.clear();
        }
        _inUse.clear();

        if (particleManager != null)
        {
            particleManager.removeEffect(this);
            particleManager = null;
        }

        resetFields();
    }

    /**
     * Searches depth first and stops at the first emitter holding a particle; an effect with
     * neither children nor emitters reports false.
     */
    public boolean hasParticles() {
        if (subeffects != null)
        {
            for (Effect subEffect : subeffects) {
                if (subEffect.hasParticles()) return true;
            }
        }
        if (emitters != null)
        {
            for (Emitter emitter : emitters) {
                if (emitter.particles.size > 0) return true;
            }
        }
        return false;
    }


    /**
     * Returns false only when the effect has closed itself this tick; the caller should drop it
     * then.
     */
    public boolean update()
    {
        if (!template.compiled) template.compileAll();

        capture();

        // A positive effect length makes the effect loop: with a length of 1000 and an age of
        // 1005, the birth time moves to now and the age becomes 0, while a length of 0 never
        // loops.
        _d_age = particleManager.getCurrentTime()-_d_dob;

        if (_d_spawnAge<_d_age) _d_spawnAge = _d_age;

        if (template._effectLength > 0 && _d_age>template._effectLength)
        {
            _d_dob = particleManager.getCurrentTime();
            _d_age = 0;
        }

        // An age of 300 with a lookup frequency of 30 gives frame 10, which is where every curve
        // below is sampled.
        _d_currentEffectFrame = _d_age / EffectsLibrary.getLookupFrequency();

        // A point has no size, a line has width only, and an area or ellipse takes both width and
        // height from the template.
        if (!_overrideSize)
        {
            switch (template.type)
            {
                case TypePoint: {
                    _d_currentWidth = 0;
                    _d_currentHeight = 0;
                    break;
                }
                case TypeArea:
                case TypeEllipse: {
                    _d_currentWidth = template.getWidth(_d_currentEffectFrame);
                    _d_currentHeight = template.getHeight(_d_currentEffectFrame);
                    break;
                }
                case TypeLine: {
                    _d_currentWidth = template.getWidth(_d_currentEffectFrame);
                    _d_currentHeight = 0;
                    break;
                }
                default:
                    break;
            }
        }

        // Deal with centering
        if (template._handleCenter && template.type!=EffectTemplate.Type.TypePoint)
        {
            // Truncated to int, so a width of 101 gives a handle of 50; points are skipped because
            // their size is zero.
            _d_handleX = (int)(_d_currentWidth * 0.5f);
            _d_handleY = (int)(_d_currentHeight * 0.5f);
        }

        // Any particle resets the count, and templates that never time out never count.
        if (hasParticles()==false && template._doesNotTimeout==false) _d_idleTime++;
        else							 		_d_idleTime = 0;

        // Handle inheritance
        if (_parentParticle != null)
        {
            // Each inherited value is the template's value times the emitting effect's current
            // value, so a template life of 0.5 under a parent life of 2000 gives 1000. Emission
            // angle, emission range and angle are not scaled.
            Emitter parentEmitter = _parentParticle._d_emitter;

            if (!_overrideLife){
                _d_currentLife = template.GetLife(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentLife;
            }
            if (!_overrideAmount){
                _d_currentAmount = template.GetAmount(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentAmount;
            }
            // With locked aspect, sizeY is sizeX times the parent's sizeY: a template sizeX of 2,
            // a parent sizeX of 3 and a parent sizeY of 4 give sizeX 6 and sizeY 24.
            if (template._lockAspect){
                if (!_overrideSizeX) {
                    _d_currentSizeX = template.GetSizeX(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentSizeX;
                }
                if (!_overrideSizeY) {
                    _d_currentSizeY = _d_currentSizeX* parentEmitter.getParentEffect()._d_currentSizeY;
                }
            } else {
                if (!_overrideSizeX) {
                    _d_currentSizeX = template.GetSizeX(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentSizeX;
                }
                if (!_overrideSizeY) {
                    _d_currentSizeY = template.GetSizeY(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentSizeY;
                }
            }
            if (!_overrideVelocity){
                _d_currentVelocity = template.GetVelocity(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentVelocity;
            }
            if (!_overrideWeight) {
                _d_currentWeight = template.GetWeight(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentWeight;
            }
            if (!_overrideSpin) {
                _d_currentSpin = template.GetSpin(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentSpin;
            }
            if (!_overrideAlpha){
                _d_currentAlpha = template.GetAlpha(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentAlpha;
            }
            if (!_overrideEmissionAngle){
                _d_currentEmissionAngle = template.GetEmissionAngle(_d_currentEffectFrame);
            }
            if (!_overrideEmissionRange){
                _d_currentEmissionRange = template.GetEmissionRange(_d_currentEffectFrame);
            }
            if (!_overrideAngle){
                _d_angle = template.GetEffectAngle(_d_currentEffectFrame);
            }
            if (!_overrideStretch){
                _d_currentStretch = template.GetStretch(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentStretch;
            }
            if (!_overrideGlobalZ){
                _d_currentGlobalZ = template.GetGlobalZ(_d_currentEffectFrame) * parentEmitter.getParentEffect()._d_currentGlobalZ;
            }
        }
        else
	    {
		    if (!_overrideLife)           {_d_currentLife           = template.GetLife(_d_currentEffectFrame);}
		    if (!_overrideAmount)         {_d_currentAmount         = template.GetAmount(_d_currentEffectFrame);}
		    // With a locked aspect, a top-level effect copies sizeX into sizeY.
		    if( template._lockAspect)
            {
                if (!_overrideSizeX)        {_d_currentSizeX          = template.GetSizeX(_d_currentEffectFrame);}
                if (!_overrideSizeY)        {_d_currentSizeY = _d_currentSizeX;}
            }
            else
            {
                if (!_overrideSizeX)        {_d_currentSizeX          = template.GetSizeX(_d_currentEffectFrame);}
                if (!_overrideSizeY)        {_d_currentSizeY          = template.GetSizeY(_d_currentEffectFrame);}
            }
		    if (!_overrideVelocity)       {_d_currentVelocity       = template.GetVelocity(_d_currentEffectFrame);}
		    if (!_overrideWeight)         {_d_currentWeight         = template.GetWeight(_d_currentEffectFrame);}
		    if (!_overrideSpin)           {_d_currentSpin           = template.GetSpin(_d_currentEffectFrame);}
		    if (!_overrideAlpha)          {_d_currentAlpha          = template.GetAlpha(_d_currentEffectFrame);}
		    if (!_overrideEmissionAngle)  {_d_currentEmissionAngle  = template.GetEmissionAngle(_d_currentEffectFrame);}
		    if (!_overrideEmissionRange)  {_d_currentEmissionRange  = template.GetEmissionRange(_d_currentEffectFrame);}
		    if (!_overrideAngle)          {_d_angle          = template.GetEffectAngle(_d_currentEffectFrame);}
		    if (!_overrideStretch)        {_d_currentStretch        = template.GetStretch(_d_currentEffectFrame);}
		    if (!_overrideGlobalZ)        {_d_currentGlobalZ        = template.GetGlobalZ(_d_currentEffectFrame);}
        }
        // Relative effects with a parent replace this zoom with the parent's zoom a few steps
        // below.
        if (!_overrideGlobalZ) _d_zoom = _d_currentGlobalZ;

        if (_d_currentWeight==0) _d_bypassWeight = true;

        if (_parentParticle != null) _d_dying = _parentParticle._d_emitter._d_dying;

        if (template._relative) rotateMatrix();

        // A parent effect wins over a parent particle when both are set.
        Entity parentEntity = _parentSupereffect ==null?_parentParticle: _parentSupereffect;

        // This is a copy in the shared scratch vector, so transforming it below leaves
        // coordinateVector unchanged.
        Vector2 coordVector = getCoordinateVector();

        // The parent's rotation is applied to the local offset, which is scaled by the inherited
        // zoom and added to the parent's world position: a parent at (100, 50) with a rotated
        // offset of (10, 0) and zoom 2 lands at (120, 50).
        if (parentEntity != null && template._relative)
        {
            _d_zoom = parentEntity._d_zoom;
            _d_matrix.transform(parentEntity._d_matrix);
            parentEntity._d_matrix.transformVector(coordVector);

            if (_d_zoom!=1)
            {
                _d_wx = parentEntity._d_wx + coordVector.x * _d_zoom;
                _d_wy = parentEntity._d_wy + coordVector.y * _d_zoom;
            }
            else
            {
                _d_wx = parentEntity._d_wx + coordVector.x;
                _d_wy = parentEntity._d_wy + coordVector.y;
            }
            _d_relativeAngle = parentEntity._d_relativeAngle + _d_angle;
        }
        else
        {
            // Without a relative parent, the local position is used directly as the world
            // position.
            _d_wx = coordVector.x;
            _d_wy = coordVector.y;
        }
        // A child that is not relative keeps its previous relative angle, because neither branch
        // above sets it.
        if (parentEntity==null) _d_relativeAngle = _d_angle;

        if (subeffects!=null)
        {
            for (int i=0; i<subeffects.size; i++)
            {
                // a finished subeffect removes itself from this list when it closes
                if (!subeffects.get(i).update())
                {
                    // Stepping back keeps the element that shifted into slot i from being skipped.
                    i--;
                }
            }
        }
        if (emitters!=null)
        {
            for (int i=0; i<emitters.size; i++)
            {
                if (!emitters.get(i).update())
                {
                    // Unlike subeffects, emitters are removed by this loop when their update
                    // returns false.
                    emitters.removeIndex(i);
                    i--;
                }
            }
        }

        // The comparison is strict, so the effect survives an idle count equal to the limit.
        if (_d_idleTime > particleManager.getIdleTimeLimit())  _d_dead = 1;

        // A dead effect with children left is not closed; kill passes the flag down and the effect
        // stays until every child has gone.
        if (_d_dead !=0 )
        {
            if ((subeffects==null || subeffects.size==0) && (emitters == null || emitters.size==0))
            {
                close();
                return false;
            }
            kill();
        }

        return true;
    }

    /**
     * Only marks this effect and its whole tree as dead; the actual removal happens in later calls
     * to update.
     */
    public void kill() {
        _d_dead = 1;

        if (emitters != null) {
            for (Emitter emitter : emitters) {
                emitter.kill();
            }
        }

        if (subeffects != null) {
            for (Effect subEffect : subeffects) {
                subEffect.kill();
            }
        }
    }

    /**
     * Unlike kill, this does not mark the effect dead; an effect spawned by a particle has this
     * flag overwritten from its emitter on each update.
     */
    public void softKill()
    {
        _d_dying = true;
    }

    /**
     * An effect with subeffects captures only through them and skips its own inherited capture.
     */
    @Override
    public void capture()
    {
        if (subeffects!=null && subeffects.size>0)
        {
            for (Effect subEffect : subeffects) {
                subEffect.capture();
            }
        }
        else super.capture();
    }

    public float GetCurrentAmount() {return _d_currentAmount;}

    /**
     * A negative layer is ignored; any other layer gets its list created in _inUse on demand
     * before the particle joins it.
     */
    public void addInUse(int particleLayer, Particle p) {
        if(particleLayer<0)
        {
            return;
        }
        p.addToList(particleManager.getChildArrayEnsureExists(_inUse, particleLayer));
    }

    /**
     * The layer is not used, because the particle removes itself from whichever list holds it.
     */
    public void removeInUse(int particleLayer, Particle p) {
        p.removeFromParentList();
    }


    public float getCurrentEffectFrame() { return _d_currentEffectFrame; }

    /**
     * Returns the shared static scratch vector, not coordinateVector itself.
     */
    public Vector2 getCoordinateVector() { return tmpVec.set(coordinateVector);}
    public void setWorldPosition(float px, float py) {
        coordinateVector.set(px,py);
    }


}
