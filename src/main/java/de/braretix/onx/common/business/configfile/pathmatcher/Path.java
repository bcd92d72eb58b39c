/*
 * Builds immutable paths that locate configuration targets (global settings, start pages,
 * profiles, entities, items, components, rights, actions) as ordered lists of word-plus-context
 * elements. A Builder appends elements in call order, and build freezes them. buildWithAction
 * instead appends the action as the last element and keeps a dynamic action's parameter. Contexts
 * come from BoolContexts: EMPTY_CONTEXT when there is no parameter, singleMatch for one name, and
 * multiMatch for sets such as person roles or an entity's type and statuses. Two visitors turn an
 * Item into its word (its id's type name) and its context.
 */
package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolContexts;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Describes the location of an {@link Item} as a sequence of {@link PathMatchElement}s,
 * optionally carrying the parameter of a dynamic action.
 */
public final class Path extends AbstractImmutableEqualsObject
{
	/**
	 * Built through the private add(String), so its single element carries EMPTY_CONTEXT, unlike
	 * the ANY_* constants below, which use ALWAYS_TRUE.
	 */
	public static final Path GLOBAL_SETTINGS = Path.builder().add("GLOBAL_SETTINGS").build();
	
	public static final Path ANY_STARTPAGE = Path.builder()
		.add(
			ItemType.STARTPAGE.name(),
			BoolContexts.ALWAYS_TRUE)
		.build();
	
	public static final Path ANY_PROFILE = Path.builder()
		.add(
			ItemType.PROFILE.name(),
			BoolContexts.ALWAYS_TRUE)
		.build();
	
	public static final Path ANY_ENTITY = Path.builder()
		.add(
			ItemType.ENTITY.name(),
			BoolContexts.ALWAYS_TRUE)
		.build();
	
	private final ImmutableList<PathMatchElement<ImmutableBoolContext>> _path;
	/**
	 * Null unless the path was built by buildWithAction from a DynamicAction.
	 */
	private final String _actionParameter;
	
	private Path(
		@Nonnull final ImmutableList<PathMatchElement<ImmutableBoolContext>> path,
		@Nullable final String actionParameter)
	{
		// Only the element list is handed to the superclass; the action parameter is not passed.
		super(path);
		_path = path;
		_actionParameter = actionParameter;
	}
	
	@Nonnull
	public static Builder builder()
	{
		return new Builder();
	}
	
	public static final class Builder
	{
		/**
		 * Elements keep insertion order. Guava's ImmutableList.Builder rejects null elements with
		 * a NullPointerException.
		 */
		private final ImmutableList.Builder<PathMatchElement<ImmutableBoolContext>> _path = ImmutableList.builder();
		
		private Builder()
		{
			
		}
		
		@Nonnull
		private Builder add(
			@Nonnull final String s)
		{
			return add(
				s,
				BoolContexts.EMPTY_CONTEXT);
		}
		
		@Nonnull
		public Path buildWithAction(
			@Nonnull final Action a)
		{
			// Only a DynamicAction carries a parameter. Any other action yields null, which
			// add(String, String) turns into EMPTY_CONTEXT, while a parameter "p" gives
			// singleMatch("p").
			final String actionParameter = (a instanceof DynamicAction) ? ((DynamicAction)a).getParameter() : null;
			// The action element is appended to this same builder, so it follows every element
			// added before; buildPath snapshots the list at that point.
			return new Path(
				add(
					a.getName(),
					actionParameter)
						.buildPath(),
				actionParameter);
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final ComponentType c)
		{
			return add(c.getNameAndParam());
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final Right r)
		{
			return add(r.getNameAndParam());
		}
		
		@Nonnull
		private Builder add(
			@Nonnull final NameAndParam nameAndParam)
		{
			return add(
				nameAndParam.getName(),
				nameAndParam.getParam());
		}
		
		@Nonnull
		private Builder add(
			@Nonnull final String name,
			@Nullable final String param)
		{
			// A present parameter becomes a one-value match, and an absent one becomes the empty
			// context.
			return add(
				name,
				(param != null) ? BoolContexts.singleMatch(param) : BoolContexts.EMPTY_CONTEXT);
		}
		
		/**
		 * Appends the "**" word, which stands for any sequence of children.
		 */
		@Nonnull
		public Builder addAllChildren()
		{
			add("**");
			return this;
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final EntityType e)
		{
			// An entity type is encoded as the word ENTITY, with the type's name as context; for
			// example, type X gives ENTITY with singleMatch("X").
			return add(
				ItemType.ENTITY.name(),
				BoolContexts.singleMatch(e.name()));
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final EntityStatus status)
		{
			// A status is encoded as the word ENTITY_VERSION, with the status name as its single
			// match.
			return add(
				ItemType.ENTITY_VERSION.name(),
				BoolContexts.singleMatch(status.getName()));
		}
		
		@Nonnull
		private Builder add(
			@Nonnull final String name,
			@Nonnull final ImmutableBoolContext boolContext)
		{
			return add(new PathMatchElement<>(name, boolContext));
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final Item<?> i)
		{
			// The word comes from the item's id type (pseudo entities map to ENTITY), and the
			// context comes from the item's own visitor case.
			return add(
				i.getId().accept(new ItemIdPathVisitor()),
				i.accept(new ItemContextVisitor()));
		}
		
		@Nonnull
		public Builder addProfile(
			@Nonnull final Set<PersonRole> roles)
		{
			return add(
				ItemType.PROFILE.name(),
				createProfileBoolContext(roles));
		}
		
		@Nonnull
		public Builder addStartpage()
		{
			return add(ItemType.STARTPAGE.name());
		}
		
		@Nonnull
		public Builder add(
			@Nonnull final PathMatchElement<ImmutableBoolContext> pathMatchElement)
		{
			_path.add(pathMatchElement);
			return this;
		}
		
		@Nonnull
		public Path build()
		{
			return new Path(
				buildPath(),
				null);
		}
		
		@Nonnull
		private ImmutableList<PathMatchElement<ImmutableBoolContext>> buildPath()
		{
			// Each call returns a snapshot of the elements added so far; the builder can still be
			// appended to afterwards.
			return _path.build();
		}
	}
	
	@Nonnull
	public ImmutableList<PathMatchElement<ImmutableBoolContext>> getPath()
	{
		return _path;
	}
	
	@CheckForNull
	public String getActionParameter()
	{
		return _actionParameter;
	}
	
	@Override
	public String toString()
	{
		// Only the words appear; element contexts and the action parameter are left out of the
		// string.
		final String pathString = Joiner.on('/')
			.skipNulls()
			.join(Iterables.transform(_path, PathMatchElement::getWord));
		return MoreObjects.toStringHelper(this)
			.add("path", pathString)
			.toString();
	}
	
	@Nonnull
	private static ImmutableBoolContext createProfileBoolContext(
		@Nonnull final Set<PersonRole> roles)
	{
		// Roles with equal NameAndParam collapse into one entry, and an empty role set yields
		// multiMatch over an empty set.
		final ImmutableSet.Builder<NameAndParam> roleStrings = ImmutableSet.builder();
		for (final PersonRole role : roles)
		{
			roleStrings.add(role.getNameAndParam());
		}
		return BoolContexts.multiMatch(roleStrings.build());
	}
	
	@ParametersAreNonnullByDefault
	private static final class ItemIdPathVisitor implements DefaultItemIdVisitor<String>
	{
		@Override
		public String visitDefault(
			final ItemId id)
		{
			return id.getType().name();
		}
		
		@Override
		public String visit(
			final PseudoEntityItemId id)
		{
			// Pseudo-entity ids take the ENTITY word, so they are addressed like real entities.
			return ItemType.ENTITY.name();
		}
	}
	
	private static final class ItemContextVisitor extends ItemVisitor.DefaultItemVisitor<ImmutableBoolContext>
	{
		private static final String INITIAL_DRAFT = "INITIAL_DRAFT";
		
		@Override
		public ImmutableBoolContext visit(
			final EntityItem item)
		{
			final DBEntity entity = item.getEntity();
			final ImmutableSet<EntityStatusClientModel> statusList = entity.getEntityStatus();
			// With no statuses, only the entity type name is matched.
			if (statusList.isEmpty())
			{
				return BoolContexts.singleMatch(entity.getType().getName());
			}
			
			// Context set: type name, every status name, and INITIAL_DRAFT for initial drafts. For
			// example, type T with statuses A and B as an initial draft gives {T, A, B,
			// INITIAL_DRAFT}.
			final ImmutableSet.Builder<NameAndParam> option = ImmutableSet.builder();
			option.add(NameAndParam.FROM_STRING_NO_PARAM.apply(entity.getType().getName()));
			for (final EntityStatusClientModel status : statusList)
			{
				option.add(NameAndParam.FROM_STRING_NO_PARAM.apply(status.getName()));
			}
			
			final boolean initialDraft = entity.isInitialDraft();
			if (initialDraft)
			{
				option.add(NameAndParam.FROM_STRING_NO_PARAM.apply(INITIAL_DRAFT));
			}
			
			return BoolContexts.multiMatch(option.build());
		}
		
		@Override
		public ImmutableBoolContext visit(
			final PseudoEntityItem item)
		{
			return BoolContexts.singleMatch(item.getEntityType()
				.getName());
		}
		
		@Override
		public ImmutableBoolContext visit(
			final NewsPostItem newsPostItem)
		{
			return BoolContexts.EMPTY_CONTEXT;
		}

		@Override
		public ImmutableBoolContext visit(
			final ProfileItem profileItem)
		{
			return Path.createProfileBoolContext(profileItem.getRoles());
		}

		@Override
		public ImmutableBoolContext visit(WorkstreamItem m)
		{
			return BoolContexts.singleMatch(m.getType().name());
		}

		@Override
		public ImmutableBoolContext visit(FeedItem feedItem)
		{
			// The feed's application id is upper-cased before it becomes the single match value.
			return BoolContexts.singleMatch(feedItem.getId().getAppId().getId().toUpperCase());
		}

		@Override
		protected ImmutableBoolContext visitDefault(final Item<?> item)
		{
			// Item kinds without their own case get the empty context.
			return BoolContexts.EMPTY_CONTEXT;
		}
	}
}
