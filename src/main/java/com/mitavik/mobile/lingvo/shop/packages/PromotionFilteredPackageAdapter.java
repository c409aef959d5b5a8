/*
 * Builds the package list for an adapter from the selected Promotion, reading packages from the
 * ProductRepository singleton on each call to getFilteredPackages. setPromotion invalidates the
 * data only when the promotion actually changes.
 */
package com.mitavik.mobile.lingvo.shop.packages;

import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Promotion;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PromotionFilteredPackageAdapter extends ArrangedPackageAdapter
{
	public Promotion promotion = Promotion.NONE;

	public void setPromotion(Promotion promotion)
	{
		if (this.promotion == promotion)
			return;
		this.promotion = promotion;
		invalidateData();
	}

	public Promotion getPromotion()
	{
		return promotion;
	}

	@Override
	public Collection<Package> getFilteredPackages()
	{
		Collection<Package> matchingPackages;
		switch (promotion)
		{
			// NONE and FREE skip the package with the promohiddenset id, while the default branch
			// does not skip it and matches only on each package's own promotion.
			case NONE:
				matchingPackages = new ArrayList<>();
				for (Package pack : ProductRepository.getInstance().getPackages())
				{
					if (!pack.id.equals("com.mitavik.lingvomobile.pack.promohiddenset"))
						matchingPackages.add(pack);
				}
				break;
			case SALE:
				// SALE returns the repository's collection of unpurchased sale packages instead of
				// filtering here.
				matchingPackages = ProductRepository.getInstance().getNotPurchasedSalePackages();
				break;
			case FREE:
				matchingPackages = new ArrayList<>();
				for (Package pack : ProductRepository.getInstance().getPackages())
				{
					if (pack.isFree() && !pack.id.equals("com.mitavik.lingvomobile.pack.promohiddenset"))
						matchingPackages.add(pack);
				}
				break;
			default:
				matchingPackages = new ArrayList<>();
				for (Package pack : ProductRepository.getInstance().getPackages())
				{
					if (pack.promotion == promotion)
						matchingPackages.add(pack);
				}
				break;
		}
		return matchingPackages;
	}
}
